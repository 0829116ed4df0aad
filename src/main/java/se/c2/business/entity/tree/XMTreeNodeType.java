package se.c2.business.entity.tree;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A kind of tree node ("Asset", ...), one instance a name. */
public final class XMTreeNodeType {
	private static final Map<String, XMTreeNodeType> TYPES = new ConcurrentHashMap<>();

	private final String name;

	private XMTreeNodeType(String name) {
		this.name = name;
	}

	public static XMTreeNodeType getTreeNodeType(String name) {
		return TYPES.computeIfAbsent(name, XMTreeNodeType::new);
	}
}
