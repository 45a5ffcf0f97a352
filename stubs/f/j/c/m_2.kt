// Gson's JsonObject (com.google.gson.JsonObject) under its lost name, as the Geetest consumers write it.
package f.j.c

typealias m_2 = com.google.gson.JsonObject
