package com.brivivel.android.app.model.ads;

import java.util.ArrayList;
import java.util.List;

/** One page of ads changed after a revision, oldest first. */
public class AdsPage {
    public List<Advertisement> items = new ArrayList<>();
}
