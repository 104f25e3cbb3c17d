package ru.jaltatec.app.ui.main.sections.grades.views

/**
 * Callbacks the grades presenter makes on its host.
 */
interface GradesFragmentView {

    /**
     * Removes the pay panel if shown.
     */
    fun hidePayContainer()

}
