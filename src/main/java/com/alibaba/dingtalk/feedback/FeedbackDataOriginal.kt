/*
 * Plain holders that each have a no-argument constructor and one nullable property per key,
 * defaulting to null, so a key the server leaves out stays null. The three nested classes hold the
 * header (interactionObj) and the entries of contents and extraContents.
 */
package com.alibaba.dingtalk.feedback

/**
 * The feedback configuration as the server sends it (parsed by fastjson); FeedbackTransformer
 * checks it and fills defaults. Flags are numbers: 1 for yes.
 */
class FeedbackDataOriginal {
    var title: String? = null
    var subtitle: String? = null
    var coverUrl: String? = null
    var interactionObj: HeaderOriginal? = null
    /**
     * Holds rows of sections. Both a row and a section inside it may be null, just as the parsed
     * JSON gives them.
     */
    var contents: List<List<BodyOriginal?>?>? = null
    var extraContents: List<List<ExtraContentOriginal?>?>? = null
    var submitTips: String? = null
    var confirmButtonTitle: String? = null
    var confirmButtonURL: String? = null
    var cancelButtonTitle: String? = null
    var reduceText: String? = null

    class HeaderOriginal {
        /**
         * Flags such as required, completionImmediately and expandCascade stay nullable Ints, so
         * an absent value (null), 0 and 1 remain distinct.
         */
        var required: Int? = null
        var style: Int? = null
        var badText: String? = null
        var goodText: String? = null
        var tips: String? = null
        var criticalValue: Int? = null
        var tipTags: List<String>? = null
        var completionImmediately: Int? = null
        var expandCascade: Int? = null
    }

    class BodyOriginal {
        var required: Int? = null
        var type: Int? = null
        var sectionTitle: String? = null
        var tags: List<String?>? = null
        var illegalTips: String? = null
        var emptyTips: String? = null
        var maxInputLength: Int? = null
        var inputPlaceHolderText: String? = null
        var inoutText: String? = null
        var supportMultiSelect: Int? = null
    }

    class ExtraContentOriginal {
        var required: Int? = null
        var title: String? = null
        var tags: List<String?>? = null
        var supportMultiSelect: Int? = null
        var emptyTips: String? = null
    }
}
