/*
 * Extension helpers that walk a JSONArray or a ViewGroup's children by index from 0 upward, look
 * up a view by id to set its text or visibility, and skip work or fall back to a default on null
 * or empty input. They share no state.
 */
package com.didi.sdk.util

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONException

fun JSONArray.toStringList(): List<String> {
    // optString turns each entry into text instead of throwing on non-string values.
    return this.toList(transform = { arr: JSONArray, i: Int ->  arr.optString(i) })
}

fun <R> JSONArray.toList(transform: (JSONArray, Int) -> R): List<R> {
    val list = mutableListOf<R>()
    for (i in 0 until this.length()) {
        list.add(transform(this, i))
    }
    return list
}

@Throws(JSONException::class)
inline fun <reified T> JSONArray.forEach(consumer: (T) -> Unit) {
    for (i in 0 until this.length()) {
        // T is reified, so the cast is checked at runtime: a mismatched element throws
        // ClassCastException partway through, after earlier elements were already consumed.
        consumer(this[i] as T)
    }
}

@Throws(JSONException::class)
inline fun <reified T> JSONArray.forEach(consumer: (Int, T) -> Unit) {
    for (i in 0 until this.length()) {
        consumer(i, this[i] as T)
    }
}

inline fun ViewGroup.forEach(block: (Int, View) -> Unit) {
    for (index in 0 until childCount) {
        block.invoke(index, getChildAt(index))
    }
}

inline fun ViewGroup.forEach(block: (View) -> Unit) {
    for (index in 0 until childCount) {
        block.invoke(getChildAt(index))
    }
}

//常用：找到并设置TextView，如果txt为null，则不设置
fun View.findAndSetTextView(id: Int, txt: String?): TextView {
    val view = this.findViewById<TextView>(id)
    // A null txt keeps the current text, while an empty string clears it.
    txt?.let { view.text = txt }
    return view
}

//常用：找到并设置可见性
fun View.findAndSetVisibility(id: Int, visibility: Int): View {
    return this.findViewById<View>(id).apply { this.visibility = visibility }
}

fun <T: Any> List<T>?.runIfNotNullOrEmpty(block: (List<T>) -> Unit) {
    if (this != null && this.size > 0) block.invoke(this)
}

/**
 * An empty string counts as missing, so "".getOrDefault("x") returns "x".
 */
fun String?.getOrDefault(defaultValue: String) = if (this.isNullOrEmpty()) defaultValue else this!!
