package ch.dorlavo.speedtest.library.measurement.utils.os;

import java.io.Serializable;

/**
 * Array of Strings
 */
public class StringArray implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * DEFAULT_CAPACITY is the number of elements the array will be allocate
	 * if a capacity is not specified.
	 */
	public static final int DEFAULT_CAPACITY = 10;
	/**
	 * Elements occupy indices 0 to upperBound-1. capacity tracks strings.length.
	 */
	protected String[] strings = null;
	protected int upperBound = 0;
	protected int capacity = DEFAULT_CAPACITY;
	/**
	 * The capacity that clear returns to, even after growth.
	 */
	protected int initialSize = capacity;

	/**
	 * loadFactor - when the array is full, it is resized to be loadFactor
	 * times the current capacity.
	 */
	protected float loadFactory = 1.5f;
	
	/**
	 * StringArray constructor
	 */
	 public StringArray() {
	 	this(DEFAULT_CAPACITY);
	 }

	/**
	 * StringArray constructor
	 * 
	 * @param capacity the size to make this StringArray.
	 */
	public StringArray(int capacity) {
		// A negative capacity throws NegativeArraySizeException. A capacity of 0 is allowed, and
		// the first add grows it to 1.
		super();
		this.capacity = capacity;
		this.initialSize = capacity;
		strings = new String[capacity];
	}

	/**
	 * ensureCapacity - increase array size if necessary (will not shrink).
	 *
	 * @param minimumCapacity Minimum acceptable value for array capacity.
	 */
	public synchronized  void ensureCapacity( int minimumCapacity ) {
	        // Grows to 1.5 times plus one, or to the requested minimum if that is larger. From 10,
	        // a minimum of 12 gives 16 and a minimum of 20 gives 20.
	        if ( capacity < minimumCapacity ) {
	            int  oldCapacity = capacity;
	            capacity = oldCapacity * 3 / 2 + 1;
	            if ( capacity < minimumCapacity )  capacity = minimumCapacity;

	            String[] oldStrings = strings;
	            strings = new String[capacity];
					    System.arraycopy(oldStrings, 0, strings, 0, upperBound);
		 }
	}

	/**
	 * add - add a new String to end of array, expanding if necessary.
	 * @param String to add.
	 */
	public synchronized void add(String string) {

		// With the 1.5 factor, 10 grows to 15. The +1 floor makes 1 grow to 2 and 0 grow to 1,
		// where scaling alone would not grow.
		if (upperBound == capacity) {
			// grow by at least one element, also for very small capacities
			resize(Math.max(capacity + 1, (int)(capacity * loadFactory)));
		}

		strings[upperBound++] = string;
	}

	/**
	 * add - add the contents of another StringArray to this StringArray.
	 * @param StringArray to add from.
	 */
	public synchronized void add(StringArray sa) {
		for (int i=0; i < sa.size(); i++) {
			add(sa.get(i));
		}
	}

	/**
	 * get - get the String at the specified index.
	 * @param int index of String
	 * @return String found at index
	 */
	public synchronized String get(int index) {
		// Only indices below size() hold elements. Indices from size() to capacity-1 return null
		// instead of throwing.
		return strings[index];
	}

	/**
	 * set - set the string at the specified index to a new val.
	 */
	public synchronized void set(int index, String newVal) {
		strings[index] = newVal;
	}

	/**
	 * add - add a String array to this array.
	 * @param array to add
	 */
	public synchronized void add(String[] strings) {
		for (int i=0; i < strings.length; i++) {
			add(strings[i]);
		}
	}

	/**
	 * clear - remove all items from the array
	 */
	public synchronized void clear() {
		// Drops any grown array and returns to the initial capacity.
		capacity = initialSize;
		strings = new String[capacity];
		upperBound = 0;
	}

	/**
	 * remove - remove a String from the array
	 * @param int index of String to remove
	 * @return The element removed
	 */
	public synchronized String remove(int index) {
		if (index < upperBound) {
			String removed = strings[index];
			// Shifts the later elements left by one so elements stay contiguous.
			for (int i = index; i < upperBound-1; i++) {
				strings[i] = strings[i+1];
			}
			upperBound--;
			strings[upperBound] = null;
			return removed;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * remove - remove a String from the array
	 * @param String element to remove
	 * @return The element removed or null.
	 */
	public synchronized String remove(String s) {
		// Removes only the first equal element. Every element checked before the match must be
		// non-null, since equals is called on it.
		for (int i=0; i < upperBound; i++) {
			if (strings[i].equals(s)) {
				return remove(i);
			}
		}
		return null;
	}

	/**
	 * size - the current number of elements in the array.
	 * @return int number of elements in the array
	 */
	public synchronized int size() {
		return upperBound;
	}

	/**
	 * isEmpty - check is empty.
	 * @return true if array contains no elements.
	 */
	public synchronized boolean isEmpty() {
		if (upperBound == 0) return true; else return false;
	}

	/**
	 * toArray - return an array of strings containing all the elements
	 * of this StringArray.
	 * @return String[] array 
	 */
	public synchronized String[] toArray() {
		// Returns a new array of exactly size() elements, so changing it does not affect this
		// StringArray.
		String[] array = new String[upperBound];
		for (int i=0; i < upperBound; i++) {
			array[i] = strings[i];
		}
		return array;
	}

	/**
	 * resize - resize the array to the new capacity.
	 * @param newCapacity
	 */
	protected synchronized void resize(int newCapacity) {

		String[] tempStrings = new String[newCapacity];

		// Copies the whole old array, so newCapacity must not be smaller than the current array
		// length.
		for (int i = 0; i < strings.length; i++) {
			tempStrings[i] = strings[i];
		}

		strings = tempStrings;
		capacity = newCapacity;
	}

	@Override
	public String toString() {

		StringBuilder objString = new StringBuilder();

		for (int i=0; i < upperBound; i++) {
			// Every element is followed by a newline, and null elements appear as "null". An empty
			// array gives an empty string.
			objString.append(strings[i] + "\n");
		}

		return objString.toString();
	}

}
