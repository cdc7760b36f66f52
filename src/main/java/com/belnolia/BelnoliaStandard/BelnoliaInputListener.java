/*
 * Callback for committed text with an int flag, returning a boolean.
 */
package com.belnolia.BelnoliaStandard;

public interface BelnoliaInputListener {
	 boolean onCommitText(CharSequence mStr,int mflag);
}
