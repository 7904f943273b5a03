package com.draririx.libs.entity;

import java.io.Serializable;

/**
 * Base of the stored entities: a local id, 0 until the entity is saved.
 */
public class Entity implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
