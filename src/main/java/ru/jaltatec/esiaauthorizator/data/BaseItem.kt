package ru.jaltatec.esiaauthorizator.data

/** An item of the ESIA screens' lists. */
interface BaseItem
