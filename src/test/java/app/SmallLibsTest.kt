/*
 * Robolectric tests of small helpers. ComponentList is tested both as a name/value list and as a
 * component lookup. Also covered are okio-based line and prefix reads across segment boundaries,
 * hex digits and segment search, ErrorUtils.causeOf, InstallationId's toString and the Tiramisu
 * SDK check. The file-level suppression lets the tests reach declarations that are normally hidden
 * from this package.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app

import android.os.Build
import app.compat.sdk.SdkVersions
import app.dispatch.Component
import app.dispatch.ComponentList
import app.installation.InstallationId
import app.io.buffer.hexDigitValue
import app.io.buffer.readUtf8Line
import app.io.buffer.segmentIndex
import app.io.buffer.selectPrefix
import app.result.ErrorUtils
import app.result.ResultFailure
import java.io.IOException
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import okio.Options
import okio.SegmentedByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SmallLibsTest {
    class Plain : Component
    open class Base : Component
    class Sub : Base()

    @Test
    fun componentListPairsAndLookup() {
        /**
         * Expected outcome: removePair("a") drops both "a" and "A", and " 2 " is stored as "2",
         * leaving b, 2, c, 4. build then gives two entries, with c and 4 at index 1.
         */
        val list = ComponentList().apply { addPair("a", "1"); addPair("b", " 2 "); addPair("A", "3"); addPair("c", "4") }
        list.removePair("a")
        assertEquals(listOf("b", "2", "c", "4"), list.entries)
        val headers = list.build()
        assertEquals(listOf(2, "c", "4"), listOf(headers.size, headers.name(1), headers.value(1)))

        val sub = Sub()
        val components = ComponentList(arrayListOf(Plain(), sub))
        /**
         * hasComponent accepts a subclass instance, but getComponent(Base) is null while
         * getComponent(Sub) returns it, so lookup matches the exact class only.
         */
        assertTrue(components.hasComponent(Base::class.java))
        assertNull(components.getComponent(Base::class.java))
        assertSame(sub, components.getComponent(Sub::class.java))
        assertFalse(ComponentList(arrayListOf(Plain())).hasComponent(Base::class.java))
    }

    @Test
    fun bufferLinesPrefixesHexAndSegments() {
        // okio's segments hold 8192 bytes: "\r\n" and the option bytes below straddle a segment end.
        fun buffer(text: String, pad: Int) = Buffer().write(ByteArray(pad) + text.toByteArray()).apply { skip(pad.toLong()) }
        // With 8184 bytes of padding the text starts 8 bytes before the segment end. "abcdefg\r"
        // ends at offset 8191 and "\n" opens the next segment, so the CRLF is split across
        // segments. After both lines only "z" remains, which is why size is 1.
        val buffer = buffer("abcdefg\r\nxy\nz", 8184)
        assertEquals("abcdefg", buffer.readUtf8Line(8))
        assertEquals("xy", buffer.readUtf8Line(2))
        assertEquals(1L, buffer.size)

        val options = Options.of("abc".encodeUtf8(), "abd".encodeUtf8(), "ab".encodeUtf8())
        fun select(text: String, truncated: Boolean = false, pad: Int = 0) = buffer(text, pad).selectPrefix(options, truncated)
        // Padding of 8190 puts "ab" at the end of the first segment and "d" in the next, so the
        // match must cross segments; index 1 is "abd".
        assertEquals(1, select("abd", pad = 8190))
        // "abx" matches no full option, but its prefix "ab" is option 2.
        assertEquals(2, select("abx"))
        assertEquals(-1, select("x"))
        // When truncated is set, input that could still grow into a longer option gives -2 instead
        // of the shorter match. Empty input gives -2 when truncated and -1 when not.
        assertEquals(listOf(-2, 2), listOf(select("ab", true), select("ab")))
        assertEquals(listOf(-2, -1), listOf(select("", true), select("")))

        assertEquals(listOf(11, 11, 0), listOf(hexDigitValue('B'), hexDigitValue('b'), hexDigitValue('0')))
        assertThrows(IllegalArgumentException::class.java) { hexDigitValue('g') }
        // Segments of 3, 8192 and 4 bytes.
        val bytes = Buffer().write(ByteArray(16388)).apply { skip(8189) }.snapshot() as SegmentedByteString
        assertEquals(listOf(0, 0, 1, 1, 2, 2), listOf(0, 2, 3, 8194, 8195, 8198).map { bytes.segmentIndex(it) })
    }

    @Test
    fun failureCauseInstallationIdAndSdk() {
        val e = IOException()
        assertSame(e, ErrorUtils.causeOf(ResultFailure(e)))
        assertNull(ErrorUtils.causeOf("x"))
        assertTrue(InstallationId("f", null).toString().endsWith("(fid=f, authToken=null)"))
        // Depends on the Robolectric SDK being 33 or higher; notTiramisuBelow33 covers the lower
        // side.
        assertTrue(SdkVersions.isAtLeastTiramisu())
    }

    @Test
    fun notTiramisuBelow33() {
        // SDK_INT is a static field shared by every test in the JVM, so the finally block writes
        // it back even when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            assertFalse(SdkVersions.isAtLeastTiramisu())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
