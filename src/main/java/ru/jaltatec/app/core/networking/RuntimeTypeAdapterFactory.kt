/*
 * Reads and writes a polymorphic base type through Gson, using a label field in the JSON object to
 * pick the subtype. Registration fills two maps that are kept as exact inverses of each other.
 * When Gson asks for an adapter, create builds one delegate adapter per registered label from the
 * registrations present at that moment, so later registrations are not seen by adapters already
 * made. Reading removes the label from the parsed tree and gives the rest to the matching
 * delegate. Writing serializes with the delegate and then puts the label first.
 */
package ru.jaltatec.app.core.networking

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Gson support for a polymorphic base type: the JSON object's type field (a label) names the registered subtype
 * to read, and is written back from the subtype's label. The label of registerSubtype(Class) is the simple name.
 */
class RuntimeTypeAdapterFactory<T> private constructor(
    private val baseType: Class<T>,
    private val typeFieldName: String,
) : TypeAdapterFactory {
    /**
     * Label to class and class to label; the require in registerSubtype keeps the mapping
     * one-to-one.
     */
    private val labelToSubtype = LinkedHashMap<String, Class<out T>>()
    private val subtypeToLabel = LinkedHashMap<Class<*>, String>()

    fun registerSubtype(type: Class<out T>, label: String): RuntimeTypeAdapterFactory<T> {
        // A duplicate type or label throws IllegalArgumentException before either map changes, so
        // the two maps never drift apart.
        require(type !in subtypeToLabel && label !in labelToSubtype) { "types and labels must be unique" }
        labelToSubtype[label] = type
        subtypeToLabel[type] = label
        return this
    }

    /**
     * For example, registering a class named Foo gives it the label "Foo".
     */
    fun registerSubtype(type: Class<out T>): RuntimeTypeAdapterFactory<T> = registerSubtype(type, type.simpleName)

    override fun <R> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        // Only an exact raw-type match is handled; a request for a subtype itself gets null, and
        // Gson tries the other factories.
        if (type.rawType != baseType) return null
        val elementAdapter = gson.getAdapter(JsonElement::class.java)
        // getDelegateAdapter skips this factory, so each subtype uses its own adapter and reading
        // does not recurse back into this one.
        val delegates = labelToSubtype.mapValues { gson.getDelegateAdapter(this, TypeToken.get(it.value)) }
        return object : TypeAdapter<R>() {
            override fun read(reader: JsonReader): R? {
                val tree = elementAdapter.read(reader)
                if (tree == null || tree.isJsonNull) return null
                // remove changes the tree, so the delegate never sees the label field:
                // {"type":"Foo","x":1} gives the label "Foo", and the delegate reads {"x":1}.
                val label = tree.asJsonObject.remove(typeFieldName)
                    ?: throw JsonParseException("cannot deserialize $baseType because it does not define a field named $typeFieldName")
                val delegate = delegates[label.asString]
                    ?: throw JsonParseException("cannot deserialize $baseType subtype named ${label.asString}; did you forget to register a subtype?")
                @Suppress("UNCHECKED_CAST")
                return delegate.fromJsonTree(tree) as R
            }

            override fun write(writer: JsonWriter, value: R?) {
                if (value == null) {
                    writer.nullValue()
                    return
                }
                // The lookup is by exact runtime class, so an unregistered subclass of a
                // registered subtype fails here.
                val label = subtypeToLabel[value.javaClass]
                    ?: throw JsonParseException("cannot serialize ${value.javaClass.name}; did you forget to register a subtype?")
                @Suppress("UNCHECKED_CAST")
                val delegate = delegates.getValue(label) as TypeAdapter<R>
                val fields = delegate.toJsonTree(value).asJsonObject
                // A field with the label's name in the delegate's output would clash with the
                // label written below.
                if (fields.has(typeFieldName)) {
                    throw JsonParseException("cannot serialize ${value.javaClass.name} because it already defines a field named $typeFieldName")
                }
                // Foo(x=1) is written as {"type":"Foo","x":1}, with the label first.
                val result = JsonObject()
                result.add(typeFieldName, JsonPrimitive(label))
                for ((key, element) in fields.entrySet()) result.add(key, element)
                elementAdapter.write(writer, result)
            }
        }
    }

    companion object {
        @JvmStatic
        fun <T> of(baseType: Class<T>, typeFieldName: String): RuntimeTypeAdapterFactory<T> =
            RuntimeTypeAdapterFactory(baseType, typeFieldName)

        /**
         * The label field defaults to "type".
         */
        @JvmStatic
        fun <T> of(baseType: Class<T>): RuntimeTypeAdapterFactory<T> = of(baseType, "type")
    }
}
