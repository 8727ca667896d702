/*
 * Mutable holder pairing a topic name with its value.
 */
package unnamed;

/**
 * Information (name, value) about a topic.
 */
public final class TopicInfo {	
	public String name;
	public String value;
}
