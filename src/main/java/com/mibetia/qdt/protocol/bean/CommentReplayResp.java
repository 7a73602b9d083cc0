package com.mibetia.qdt.protocol.bean;

/**
 * Reply to posting a comment; only code and message are read.
 */
public class CommentReplayResp extends BaseResp {
}
