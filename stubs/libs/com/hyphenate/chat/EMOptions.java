// Stand-in for the Hyphenate chat SDK: client options. The in-process client has no
// invitations, auto-login or attachments, so the settings are accepted and not used.
package com.hyphenate.chat;

public class EMOptions {

    public void setAcceptInvitationAlways(boolean value) {
    }

    public void setAutoLogin(boolean value) {
    }

    public void setAutoTransferMessageAttachments(boolean value) {
    }

    public void setAutoDownloadThumbnail(boolean value) {
    }
}
