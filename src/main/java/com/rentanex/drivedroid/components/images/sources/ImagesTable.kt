/*
 * Each function returns one fixed name, of the table or of a column; none of them queries anything
 * or checks the schema.
 */
package com.rentanex.drivedroid.components.images.sources

// The images table (SQLiteHelper version 5): one row per image file of an image directory.
fun tableName() = "images"
fun idColumn() = "_id"
fun displayNameColumn() = "displayname"
fun fileNameColumn() = "filename"
fun imageUrlColumn() = "imageurl"
fun imageDirectoryIdColumn() = "imageDirectoryId"
fun downloadIdColumn() = "downloadId"
