package com.valriza.gui;

/**
 * Marks a skin class that SkinManager loads by name.
 */
public interface ICustomSkin {
}
