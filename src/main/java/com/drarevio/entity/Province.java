/*
 * Holds a province id and name plus an rbChecked selection flag, through get/set pairs.
 */
package com.drarevio.entity;

public class Province {

    private String id;
    private String name;
    
    /**
     * Starts as false until setRbChecked is called.
     */
    private boolean rbChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isRbChecked() {
		return rbChecked;
	}

	public void setRbChecked(boolean rbChecked) {
		this.rbChecked = rbChecked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	

}
