/*
 * An empty Activity subclass that adds no behaviour to Activity.
 */
package com.ixlator.colordrips;

import android.app.Activity;

public class ColorChainGameOver extends Activity {
}
