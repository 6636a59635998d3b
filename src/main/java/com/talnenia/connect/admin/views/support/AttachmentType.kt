/*
 * Kinds of support attachment file; a SupportAttachment starts as IMAGE.
 */
package com.talnenia.connect.admin.views.support

enum class AttachmentType {
    IMAGE, VIDEO
}
