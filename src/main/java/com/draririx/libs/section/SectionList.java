package com.draririx.libs.section;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of {@link Section}s.
 */
public class SectionList<SHeader, SItem, SFooter> extends
		ArrayList<Section<SHeader, SItem, SFooter>> {

	private static final long serialVersionUID = -6338848277723780949L;

	/**
	 * Get actual number of data items without header and footer
	 * @return size of all sections
	 */
	public int getRealItemsCount() {
		int realCounter = 0;
		final Iterator<Section<SHeader, SItem, SFooter>> iterator = iterator();
		while (iterator.hasNext()) {
			final Section<SHeader, SItem, SFooter> next = iterator.next();
			realCounter += next.size();
		}
		return realCounter;
	}

}
