/*
 * Maps knowledge-area names and area-group names to the drawable resource ids of their images. The
 * Subject overload only forwards the subject's knowledgeArea, so a null subject or a null area
 * reaches the string overload as null.
 */
package ru.jaltatec.app.core.utils

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Subject

object KnowledgeAreaImageFactory {

    fun getKnowledgeAreaRes(subject: Subject?): Int {
        return getKnowledgeAreaRes(subject?.knowledgeArea)
    }

    /**
     * Matching is exact and case-sensitive. Several names share one image, such as Mathematics and
     * MathematicsAndInformatics, or Philology and LanguageAndLiterature. Null or unknown names get
     * the general image.
     */
    fun getKnowledgeAreaRes(name: String?): Int {
        return when (name) {
            "Mathematics" -> R.drawable.area_mathematics
            "Art" -> R.drawable.area_art
            "MathematicsAndInformatics" -> R.drawable.area_mathematics
            "LanguageAndLiterature" -> R.drawable.area_phylology
            "RussianLanguageAndLiterature" -> R.drawable.area_literature
            "ForeignLanguage" -> R.drawable.area_language
            "NatureStudies" -> R.drawable.area_biology
            "SocialStudies" -> R.drawable.area_social
            "Technology" -> R.drawable.area_technology
            "PhysicalCulture" -> R.drawable.area_physical_culture
            "Philology" -> R.drawable.area_phylology
            "HumanAndSociety" -> R.drawable.area_social
            "NaturalScience" -> R.drawable.area_natural
            "TechnologyAndArt" -> R.drawable.area_technology
            else -> R.drawable.area_general
        }
    }

    /**
     * Null or unknown group names fall back to the natural sciences image, the same one that
     * NaturalSciences uses.
     */
    fun getKnowledgeAreaGroupRes(name: String?): Int {
        return when (name) {
            "MathematicsAndTechnology" -> R.drawable.mathematics_and_technology_group_image
            "NaturalSciences" -> R.drawable.natural_sciences_group_image
            "CultureAndHealth" -> R.drawable.culture_and_health_group_image
            "SocietyAndLanguages" -> R.drawable.society_and_languages_group_image
            else -> R.drawable.natural_sciences_group_image
        }
    }

}
