package com.renvorio.engineeredcomputation.client.compat.patchouli;

import com.renvorio.engineeredcomputation.compat.patchouli.PatchouliCompat;
import com.renvorio.engineeredcomputation.era.ComputerEra;

import vazkii.patchouli.api.PatchouliAPI;
import vazkii.patchouli.client.book.BookCategory;
import vazkii.patchouli.client.book.BookContents;
import vazkii.patchouli.client.book.gui.GuiBook;
import vazkii.patchouli.client.book.gui.GuiBookCategory;
import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;

/**
 * Client-only Patchouli helpers for opening the handbook directly at an era's own category.
 */
public final class PatchouliClientCompat {

	private PatchouliClientCompat() {
	}

	/**
	 * Opens the handbook to {@code era}'s own category rather than the book's top-level menu.
	 * Falls back to opening the book itself when the book or the category is not loaded.
	 */
	public static void openEraCategory(ComputerEra era) {
		// A null lookup means the book is not loaded on this client, so only the plain open by id
		// is possible.
		Book book = BookRegistry.INSTANCE.books.get(PatchouliCompat.HANDBOOK);
		if (book == null) {
			PatchouliAPI.get().openBookGUI(PatchouliCompat.HANDBOOK);
			return;
		}
		BookCategory category = book.getContents().categories.get(PatchouliCompat.eraCategory(era));
		if (category == null) {
			PatchouliAPI.get().openBookGUI(PatchouliCompat.HANDBOOK);
			return;
		}
		// Validate the current entry before pushing the previous screen onto the history stack.
		BookContents contents = book.getContents();
		contents.checkValidCurrentEntry();
		GuiBook previous = contents.getCurrentGui();
		GuiBookCategory target = new GuiBookCategory(book, category);
		// Pushed only when the target differs from the current screen, so Back does not return to
		// the same category.
		if (!target.equals(previous)) {
			contents.guiStack.push(previous);
		}
		contents.openLexiconGui(target, false);
	}
}
