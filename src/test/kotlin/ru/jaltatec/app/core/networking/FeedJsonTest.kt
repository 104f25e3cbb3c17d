/*
 * Unit tests of the Gson built by NetworkModule with its feed element and recent mark factories,
 * run without Robolectric. One test reads a feed holding five element types and both mark sizes,
 * and checks each arrives as its class with its content. The other checks that an unknown or
 * missing type throws, and that writing a feed element puts its type back.
 */
package ru.jaltatec.app.core.networking

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.jaltatec.app.core.di.modules.NetworkModule
import ru.jaltatec.app.core.networking.responses.FeedElement
import ru.jaltatec.app.core.networking.responses.FeedPostElement
import ru.jaltatec.app.core.networking.responses.FeedRecentMarksElement
import ru.jaltatec.app.core.networking.responses.FeedStudentRating
import ru.jaltatec.app.core.networking.responses.FeedTitleElement
import ru.jaltatec.app.core.networking.responses.UserFeedResponse
import ru.jaltatec.app.core.networking.wrappers.FeedTeacherLessonComment
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkBigWrapper
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkSmallWrapper

/** The app's Gson reads feed elements and recent marks as the class their "type" names. */
class FeedJsonTest {
    private val module = NetworkModule()
    /**
     * Built straight from the module's provider methods, so no app or dependency graph is needed.
     */
    private val gson = module.provideGsonBuilder(module.provideFeedElementFactory(), module.provideFeedRecentMarkTypeFactory())

    @Test
    fun elementsAndRecentMarksAreReadAsTheirType() {
        // The "type" field of each element and of each recent mark picks the class that reads its
        // "content".
        val feed = gson.fromJson(
            """{"feed": [
                {"type": "Title", "content": {"title": "Оценки за неделю"}, "timeStamp": 5},
                {"type": "RecentMarks", "content": {"recentMarks": [
                    {"type": "Big", "content": {"value": "5", "isNew": true}, "metadata": {"isRestricted": true}},
                    {"type": "Small", "content": {"value": "3"}}]}, "timeStamp": 4},
                {"type": "StudentRating", "content": {"rankingPlaces": [{"place": 2, "isContextUser": true}]}},
                {"type": "TeacherComment", "content": {"number": 2, "comment": {"text": "Молодец"}}, "timeStamp": 2},
                {"type": "Post", "content": {"id": 90001, "title": "Ярмарка", "isNew": true}, "timeStamp": 1}
            ]}""", UserFeedResponse::class.java
        ).feed!!

        // Elements keep their JSON order, each read as the class its type names.
        assertEquals(listOf(FeedTitleElement::class, FeedRecentMarksElement::class, FeedStudentRating::class,
            FeedTeacherLessonComment::class, FeedPostElement::class), feed.map { it::class })
        assertEquals("Оценки за неделю", (feed[0] as FeedTitleElement).content!!.title)
        val marks = (feed[1] as FeedRecentMarksElement).content!!.recentMarks!!
        // "Big" and "Small" pick different wrapper classes; content and metadata are still read
        // into each.
        assertTrue(marks[0] is FeedRecentMarkBigWrapper && marks[0].content!!.isNew == true && marks[0].metadata!!.isRestricted == true)
        assertTrue(marks[1] is FeedRecentMarkSmallWrapper && marks[1].content!!.value == "3")
        assertTrue((feed[2] as FeedStudentRating).content.rankingPlaces!![0].isContextUser)
        // The StudentRating element has no timeStamp, and its feed position comes out as 0.
        assertEquals(0L, feed[2].getFeedPosition())
        assertEquals("Молодец", (feed[3] as FeedTeacherLessonComment).content!!.comment!!.text)
        assertEquals(90001L, (feed[4] as FeedPostElement).content!!.id)
    }

    @Test
    fun unknownOrMissingTypeIsAnErrorAndWritingNamesTheType() {
        assertThrows(JsonParseException::class.java) {
            // A type the factory does not know fails the whole parse.
            gson.fromJson("""{"feed": [{"type": "Horoscope", "content": {}}]}""", UserFeedResponse::class.java)
        }
        assertThrows(JsonParseException::class.java) {
            // An element without "type" fails as well.
            gson.fromJson("""{"feed": [{"content": {"title": "x"}}]}""", UserFeedResponse::class.java)
        }

        val element = gson.fromJson("""{"type": "Title", "content": {"title": "x"}}""", FeedElement::class.java)
        // Written with FeedElement as the declared type, so the factory's writer runs.
        val written = JsonParser.parseString(gson.toJson(element, FeedElement::class.java)).asJsonObject
        // The type is written back next to the content.
        assertEquals("Title", written["type"].asString)
        assertEquals("x", written["content"].asJsonObject["title"].asString)
    }
}
