// Stand-in for Cloud Firestore (a database server): collections kept in memory, queries sorted for
// real, answers as real Tasks completed later on the main looper. The host's part puts documents in
// (StandIn) and may make the next get() fail.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

object StandIn {
    /** Makes the next get() fail with this error. */
    var nextError: Exception? = null

    /** Puts a document into a collection; returns its id. */
    fun add(collection: String, data: Map<String, Any?>): String =
        FirebaseFirestore.getInstance().collection(collection).docs.let { docs ->
            "${docs.size + 1}".also { docs.add(QueryDocumentSnapshot(it, data.toMap())) }
        }

    fun clear() = FirebaseFirestore.getInstance().collections.clear()
}

class FirebaseFirestore private constructor() {
    internal val collections = mutableMapOf<String, CollectionReference>()

    fun collection(name: String): CollectionReference = collections.getOrPut(name) { CollectionReference() }

    companion object {
        private val firestore by lazy { FirebaseFirestore() }
        fun getInstance(): FirebaseFirestore = firestore
    }
}

open class Query internal constructor(internal val docs: MutableList<QueryDocumentSnapshot>, private val field: String?, private val direction: Direction) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(field: String, direction: Direction): Query = Query(docs, field, direction)

    fun get(): Task<QuerySnapshot> {
        val source = TaskCompletionSource<QuerySnapshot>()
        val error = StandIn.nextError.also { StandIn.nextError = null }
        var rows = docs.toList()
        if (field != null) {
            rows = rows.sortedWith { x, y -> compareValues(x.a()[field], y.a()[field]) }
            if (direction == Direction.DESCENDING) rows = rows.reversed()
        }
        val snapshot = QuerySnapshot(rows)
        Handler(Looper.getMainLooper()).post {
            if (error != null) source.setException(error) else source.setResult(snapshot)
        }
        return source.task
    }

    @Suppress("UNCHECKED_CAST")
    private fun compareValues(x: Any?, y: Any?): Int = when {
        x is Number && y is Number -> x.toDouble().compareTo(y.toDouble())
        x == null || y == null -> (if (x == null) 0 else 1) - (if (y == null) 0 else 1)
        else -> (x as Comparable<Any>).compareTo(y)
    }
}

class CollectionReference internal constructor() : Query(mutableListOf(), null, Direction.ASCENDING)

class QuerySnapshot internal constructor(private val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()
}

class QueryDocumentSnapshot internal constructor(private val id: String, private val data: Map<String, Any?>) {
    /** The document id. */
    fun c(): String = id

    /** The document's fields. */
    fun a(): Map<String, Any?> = data

    /** A new T (its no-argument constructor), with each field that the document holds set by name. */
    fun <T> toObject(type: Class<T>): T {
        val result = type.getDeclaredConstructor().newInstance()
        for (field in type.declaredFields) {
            if (!data.containsKey(field.name)) continue
            field.isAccessible = true
            field.set(result, data[field.name])
        }
        return result
    }
}
