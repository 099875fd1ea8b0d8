/*
 * Wraps a string array and serves items by index and count.
 */
package timepicker;

/**
 * 滚轮的数据：一组字符串
 */
public class StrericWheelAdapter {
	private String[] items;

	public StrericWheelAdapter(String[] items) {
		this.items = items;
	}

	public String getItem(int index) {
		return items[index];
	}

	public int getItemsCount() {
		return items.length;
	}
}
