package com.valriza.gui.skin;

import com.valriza.gui.ICustomSkin;

/**
 * Skin of the payment dialog in the bundled theme.
 */
public class CustomPaySkin implements ICustomSkin {
}
