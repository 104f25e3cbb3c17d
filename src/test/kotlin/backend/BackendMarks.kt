package backend

import com.google.gson.JsonArray

/** Tests only: the stand-in's marks, as it keeps them. */
val Backend.marks: JsonArray get() = data.getAsJsonArray("marks")
