/*
 * Serializable subject record with id, name, knowledge area, mood and restrictable metadata, plus
 * two enums of knowledge-area groups and types.
 */
package ru.jaltatec.app.core.networking.responses

import java.io.Serializable
import ru.jaltatec.app.core.networking.globalModels.RestrictableDataModel
import ru.jaltatec.app.core.networking.models.MetaData

/**
 * Every constructor parameter has a default (id 0, others null), so a Subject can be built with no
 * arguments.
 */
data class Subject(
    var id: Long = 0,
    var name: String? = null,
    var knowledgeArea: String? = null,
    var subjectMood: String? = null,
    override val metadata: MetaData? = null,
) : Serializable, RestrictableDataModel {

    /**
     * Neither enum is used by the fields shown here; knowledgeArea stays a plain string.
     */
    enum class KnowledgeAreaGroupType {
        SocietyAndLanguages,
        MathematicsAndTechnology,
        NaturalSciences,
        CultureAndHealth
    }

    enum class KnowledgeAreaType {
        Philology,
        Mathematics,
        SocialStudies,
        NaturalScience,
        Art,
        PhysicalCulture,
        Technology,
        RussianLanguageAndLiterature,
        ForeignLanguage,
        NatureStudies,
        LanguageAndLiterature,
        MathematicsAndInformatics,
        HumanAndSociety,
        TechnologyAndArt
    }
}
