/*
 * Builds a feedback session whose resource texts come from a proxy, fills in a level and body
 * items, and runs the data center's result check. The check reports through a listener that turns
 * the outcome into a string: "pass" for a pass, or the rejection's tip text. This lets each test
 * name the rule that fired: a required level, a text body's required and length limits, or
 * required tag groups checked across groups. The last test drives selectTag directly on single-
 * and multiple-choice groups.
 */
package com.alibaba.dingtalk.feedback

import com.alibaba.dingtalk.feedback.dependency.IFeedbackResourceDep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.lang.reflect.Proxy

/** The rules a filled-in NPS feedback must pass before it is submitted, and tag choice. */
class FeedbackResultRulesTest {

    /**
     * Any String method of the proxy returns its own method name and any other method returns 0.
     * That is why the level rule's tip below reads getInputEmptyHintText.
     */
    @Before
    fun setUp() {
        // Texts resolve to their own names so the rejection tips can be told apart.
        FeedbackDepRegistry.resourceDep = Proxy.newProxyInstance(
            IFeedbackResourceDep::class.java.classLoader, arrayOf(IFeedbackResourceDep::class.java)
        ) { _, method, _ -> if (method.returnType == String::class.java) method.name else 0 } as IFeedbackResourceDep
    }

    /**
     * Selection flags are mutable, so tests can flip them after the session is built.
     */
    private fun tag(text: String, selected: Boolean = false) = FeedbackData.SelectableText(text, selected)

    /**
     * A text body built with 1 as its second argument, where tags(...) passes 0. "too long" and
     * "write something" are its rejection tips, and max, 5 by default, is its length limit.
     */
    private fun input(required: Boolean, text: String?, max: Int = 5) = FeedbackData.Body(
        required, 1, tag("input"), null, "too long", "write something", max, "", text, false
    )

    private fun tags(required: Boolean, vararg tags: FeedbackData.SelectableText) = FeedbackData.Body(
        required, 0, tag("tags"), tags.toList(), "", "pick a tag", 0, "", null, false
    )

    /**
     * The given bodies become the single list inside the data's level list. The header's required
     * flag is the only header value the tests vary.
     */
    private fun session(levelRequired: Boolean, vararg level0: FeedbackData.Body): FeedbackSession {
        val header = FeedbackData.Header(levelRequired, 1, "bad", "good", "tips", Int.MAX_VALUE, listOf("l1"), true, false)
        val data = FeedbackData(
            "title", null, null, header, listOf(level0.toList()), null, "thanks", "submit", null, null, null
        )
        return FeedbackSession("fb1", FeedbackBizInfo("mail", "nps", null, null, null), data)
    }

    /**
     * The listener writes outcome before checkResultIfValid returns, so the check must report
     * synchronously; if neither callback runs, the empty string comes back.
     */
    private fun check(session: FeedbackSession): String {
        var outcome = ""
        session.dataCenter.checkResultIfValid(object : IFeedbackDataCenter.CheckResultListener {
            override fun onPass() {
                outcome = "pass"
            }

            override fun onReject(firstIllegal: String, tips: String) {
                outcome = tips
            }
        })
        return outcome
    }

    @Test
    fun requiredLevelMustBeChosen() {
        val s = session(true, input(false, null))
        // No level is chosen yet, so the tip is the proxied getInputEmptyHintText text; after
        // selectLevel(0, 3) the same session passes.
        assertEquals("getInputEmptyHintText", check(s))
        s.dataCenter.selectLevel(0, 3)
        assertEquals("pass", check(s))
    }

    @Test
    fun textInputIsCheckedForPresenceAndLength() {
        val empty = session(false, input(true, ""))
        empty.dataCenter.selectLevel(0, 1)
        // A required body with empty text is rejected with the body's own empty-text tip.
        assertEquals("write something", check(empty))

        val tooLong = session(false, input(false, "123456"))
        tooLong.dataCenter.selectLevel(0, 1)
        // Six characters against a limit of 5 fail even though the body is not required.
        assertEquals("too long", check(tooLong))

        val atLimit = session(false, input(true, "12345"))
        atLimit.dataCenter.selectLevel(0, 1)
        // Exactly 5 characters pass, so the length limit includes the maximum itself.
        assertEquals("pass", check(atLimit))
    }

    @Test
    fun requiredTagGroupNeedsOneSelectedTag() {
        val a = tag("a")
        val s = session(false, tags(true, a, tag("b")))
        s.dataCenter.selectLevel(0, 1)
        assertEquals("pick a tag", check(s))
        // The check reads the tag's selected flag as it is now, so flipping it on the same object
        // is enough for the next check to pass.
        a.selected = true
        assertEquals("pass", check(s))
    }

    @Test
    fun aLaterRequiredTagGroupIsCheckedAfterAnEarlierGroupHasASelection() {
        val b = tag("b")
        val s = session(false, tags(false, tag("a", selected = true)), tags(true, b))
        s.dataCenter.selectLevel(0, 1)
        // The first group already has a selection, yet the second group, required and empty, still
        // causes a rejection: checking goes on past a satisfied group.
        assertEquals("pick a tag", check(s))
        b.selected = true
        assertEquals("pass", check(s))
    }

    @Test
    fun singleChoiceTagClearsItsGroupMultipleChoiceDoesNot() {
        val dataCenter = session(false).dataCenter
        val a = tag("a", selected = true)
        val b = tag("b")
        // Single choice (false): selecting b clears the already selected a.
        dataCenter.selectTag(b, listOf(a, b), false)
        assertFalse(a.selected)
        assertTrue(b.selected)

        // Multiple choice (true): selecting a leaves b selected.
        dataCenter.selectTag(a, listOf(a, b), true)
        assertTrue(a.selected)
        assertTrue(b.selected)

        // Single choice on an already selected b turns b off and leaves a on, so here the call
        // acts as a toggle and clears nothing else.
        dataCenter.selectTag(b, listOf(a, b), false)
        assertFalse(b.selected)
        assertTrue(a.selected)
    }
}
