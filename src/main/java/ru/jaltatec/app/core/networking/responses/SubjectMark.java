package ru.jaltatec.app.core.networking.responses;

import java.io.Serializable;
import java.util.List;

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem;

/** A row of a subject's marks: the marks of one lesson, their type and the lesson; new until seen. */
public class SubjectMark extends FeedItem {
    private List<Mark> marks;
    private String markValue;
    private String markTypeText;
    private MarkLesson lesson;
    private Long date;
    private Boolean isNew;

    /** The lesson a mark was given in; its date in seconds. */
    public static class MarkLesson implements Serializable {
        private long id;
        private Long date;
        private String theme;

        public long getId() {
            return id;
        }

        public Long getDate() {
            return date;
        }

        public String getTheme() {
            return theme;
        }
    }

    public List<Mark> getMarks() {
        return marks;
    }

    public String getMarkValue() {
        return markValue;
    }

    public String getMarkTypeText() {
        return markTypeText;
    }

    public MarkLesson getLesson() {
        return lesson;
    }

    /** In seconds. */
    public Long getDate() {
        return date;
    }

    public Boolean isNew() {
        return isNew;
    }

    public void setNew(Boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public long getItemId() {
        return marks == null || marks.isEmpty() ? 0 : marks.get(0).getId();
    }

    @Override
    public ViewType getViewType() {
        return ViewType.SUBJECT_MARK;
    }
}
