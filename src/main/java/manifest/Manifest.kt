package manifest

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * One element of a manifest read from [location]: its [name], [attributes], trimmed [text] and
 * [children], in document order.
 */
class StreamManifest(
    val name: String,
    val attributes: Map<String, String>,
    val text: String,
    val children: List<StreamManifest>,
    val location: String
)

/**
 * Builds the element tree of a manifest read from [location].
 */
class ManifestElementParser(private val location: String) {
    /**
     * Reads the first element the parser reaches, with everything inside it.
     */
    fun parseElement(parser: XmlPullParser): StreamManifest {
        var event = parser.eventType
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw XmlPullParserException("No root element")
            }
            event = parser.next()
        }
        return readElement(parser)
    }

    private fun readElement(parser: XmlPullParser): StreamManifest {
        val name = parser.name
        val attributes = LinkedHashMap<String, String>()
        for (i in 0..<parser.attributeCount) {
            attributes[parser.getAttributeName(i)] = parser.getAttributeValue(i)
        }
        val text = StringBuilder()
        val children = ArrayList<StreamManifest>()
        while (true) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> children.add(readElement(parser))
                XmlPullParser.TEXT -> text.append(parser.text)
                XmlPullParser.END_TAG -> return StreamManifest(name, attributes, text.toString().trim(), children, location)
                // Without this a document cut short inside an element would loop for ever.
                XmlPullParser.END_DOCUMENT -> throw XmlPullParserException("Unclosed element $name")
            }
        }
    }
}
