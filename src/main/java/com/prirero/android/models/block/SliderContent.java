package com.prirero.android.models.block;

/**
 *
 * The slider might have some simple title options here, but config should be config and not content.
 * So, we might have a SliderConfig for that.
 *
 */
public class SliderContent extends BlockContent {

    private static final long serialVersionUID = -8396534134058400035L;



}
