package ru.jaltatec.esiaauthorizator.data.wrappers

/** Body of the linked-users request: the task and the region it was started in. */
class EsiaTaskWrapper(val taskId: String, val regionId: Int)
