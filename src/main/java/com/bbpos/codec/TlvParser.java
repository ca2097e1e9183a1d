package com.bbpos.codec;

import java.util.ArrayList;
import java.util.List;

/** Parses BER-TLV hex text (multi-byte tags and lengths, constructed tags opened into their children). */
final class TlvParser {

    static List<TlvNode> parse(String hex) {
        List<TlvNode> nodes = new ArrayList<TlvNode>();
        int pos = 0;
        while (pos + 4 <= hex.length()) {
            int tagStart = pos;
            int first = Integer.parseInt(hex.substring(pos, pos + 2), 16);
            pos += 2;
            if ((first & 0x1F) == 0x1F) {
                int next;
                do {
                    next = Integer.parseInt(hex.substring(pos, pos + 2), 16);
                    pos += 2;
                } while ((next & 0x80) != 0);
            }
            TlvNode node = new TlvNode();
            node.tag = hex.substring(tagStart, pos).toUpperCase();
            int length = Integer.parseInt(hex.substring(pos, pos + 2), 16);
            pos += 2;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = Integer.parseInt(hex.substring(pos, pos + count * 2), 16);
                pos += count * 2;
            }
            node.value = hex.substring(pos, pos + length * 2);
            pos += length * 2;
            if ((first & 0x20) != 0) {
                node.children = parse(node.value);
            }
            nodes.add(node);
        }
        return nodes;
    }

    /** The first element with the tag, searched through the children too; an empty node if there is none. */
    static TlvNode find(List<TlvNode> nodes, String tag) {
        for (TlvNode node : nodes) {
            if (node.tag.equalsIgnoreCase(tag)) {
                return node;
            }
            TlvNode child = find(node.children, tag);
            if (child.tag != null) {
                return child;
            }
        }
        return new TlvNode();
    }
}
