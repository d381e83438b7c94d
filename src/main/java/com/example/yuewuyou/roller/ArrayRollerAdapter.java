/*
 * Gives RollerView an item count and one display string per index, over the caller's list, which
 * is kept by reference rather than copied.
 */
package com.example.yuewuyou.roller;

import java.util.List;
import java.util.Map;

/** RollerView 的数据：Map 项显示 "text" 的值，其他项显示 toString() */
public class ArrayRollerAdapter<T> {
	private List<T> items;

	public ArrayRollerAdapter(List<T> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.size();
	}

	public String getItem(int index) {
		T item = items.get(index);
		// A Map without a "text" key shows as "null" via String.valueOf, while a null non-Map item
		// throws on toString.
		return item instanceof Map ? String.valueOf(((Map<?, ?>) item).get("text")) : item.toString();
	}
}
