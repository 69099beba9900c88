package com.renvorio.engineeredcomputation.client.guide;

import com.renvorio.engineeredcomputation.era.ComputerEra;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;

/**
 * A finished guide: the pages in reading order, and the page each item's recipe is on.
 */
record Guide(ComputerEra era, List<GuidePage> pages, Map<Item, Integer> recipePages) {
}
