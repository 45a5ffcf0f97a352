// Stands in for f.h.a.c.s, the scrambled name of Jackson's ObjectMapper (com.fasterxml.jackson.databind),
// with the scrambled members the project calls, handed on to Jackson.
package f.h.a.c

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

class s : ObjectMapper() {

    /** readTree: parses JSON text into a tree. */
    fun v(content: String): JsonNode = readTree(content)

    /** writeValueAsString: a value (e.g. a JsonNode) as JSON text. */
    fun z(value: Any?): String = writeValueAsString(value)
}
