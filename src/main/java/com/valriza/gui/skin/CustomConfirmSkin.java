package com.valriza.gui.skin;

import com.valriza.gui.ICustomSkin;

/**
 * Skin of the confirmation dialog in the bundled theme.
 */
public class CustomConfirmSkin implements ICustomSkin {
}
