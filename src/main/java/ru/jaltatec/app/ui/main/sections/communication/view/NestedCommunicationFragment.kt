/*
 * Common base that every page given by CommunicationPagerAdapter must extend.
 */
package ru.jaltatec.app.ui.main.sections.communication.view

import ru.jaltatec.app.core.fragments.CoreFragment

abstract class NestedCommunicationFragment : CoreFragment()
