package com.bbpos.codec;

import java.util.ArrayList;
import java.util.List;

/** One BER-TLV element: tag and value as hex text; a constructed tag also has its elements in children. */
final class TlvNode {
    String tag;
    String value;
    List<TlvNode> children = new ArrayList<TlvNode>();
}
