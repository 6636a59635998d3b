package com.talnenia.connect.admin.views.support

/** A file picked for a support issue: its name, where it is, and whether it is an image or a video. */
class SupportAttachment(val name: String?, val path: String?) {
    var type: AttachmentType = AttachmentType.IMAGE
}
