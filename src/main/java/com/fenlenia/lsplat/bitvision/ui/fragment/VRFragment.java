package com.fenlenia.lsplat.bitvision.ui.fragment;

/**
 * Base of the VR camera's screen: it plays like the preview, whose members (init,
 * getScrollPagePlayView, playCheckError, addClick) its subclasses use.
 */
public class VRFragment extends PreviewFragment {
}
