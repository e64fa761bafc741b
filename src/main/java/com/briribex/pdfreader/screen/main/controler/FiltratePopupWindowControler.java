/*
 * Shows a popup of radio buttons for choosing which document type the file list is filtered by,
 * saves the choice with AppPrefs and reports it to a FiltrateListener. Each button toggles.
 * Tapping an unselected one stores and reports its FiltrateBy, checks only that button and closes
 * the popup. Tapping the selected one again stores and reports NULL and unchecks it. The
 * constructor inflates the layout, builds the popup, restores the saved choice and then binds the
 * click handlers.
 */
package com.briribex.pdfreader.screen.main.controler;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

public class FiltratePopupWindowControler {
	private PopupWindow popupWindow;
	private RadioButton pdfButton, docxButton, txtButton, pptxButton, xlsxButton, htmlButton, otherButton, allButton;
	/**
	 * The flags remember the selection because a radio button stays checked when tapped again.
	 * After any click handler runs, at most one of them is true, and it decides whether the next
	 * tap selects or clears.
	 */
	private boolean pdfChecked, docxChecked, txtChecked, pptxChecked, xlsxChecked, htmlChecked, otherChecked, allChecked;
	private RadioGroup radioGroup;

	private FiltrateListener listener;

	public interface FiltrateListener {
		void onFiltrateChanged(FiltrateBy filtrate);
	}

	/**
	 * NULL is what gets saved and reported when the current choice is tapped off, meaning no
	 * button is selected, as distinct from ALL.
	 */
	public static enum FiltrateBy {
		ALL, // show all files
		PDF,
		DOCX,
		TXT,
		PPTX,
		XLSX,
		HTML,
        OTHER,
		NULL
	}

	public FiltratePopupWindowControler(Context context, FiltrateListener listener) {
		this.listener = listener;
		// Inflated with no parent because the view is handed straight to the PopupWindow.
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_filtrate_menu, null);
		setupPopup(contentView);
	}

	private static void onDismiss() {

	}

	private void setupPopup(View contentView) {
		// Views must be found before syncChecked and bindClicks, which both use the buttons.
		findViews(contentView);

		int width = LayoutParams.WRAP_CONTENT;
		int height = LayoutParams.WRAP_CONTENT;
		// Both sizes wrap the content, so the popup is as big as the inflated menu.
		popupWindow = new PopupWindow(contentView, width, height);
		// With the popup focusable, outside touches allowed and a background drawable set, a tap
		// outside the popup closes it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(()-> onDismiss());

		// Restores the saved filter before any click can run, so the flags match the buttons from
		// the start.
		syncChecked();

		bindClicks();

	}

	private void bindClicks() {
		allButton.setOnClickListener(view -> onAllClicked(view));
		pdfButton.setOnClickListener(view -> onPdfClicked(view));
		docxButton.setOnClickListener(view -> onDocxClicked(view));
		txtButton.setOnClickListener(view -> onTxtClicked(view));
		pptxButton.setOnClickListener(view -> onPptxClicked(view));
		xlsxButton.setOnClickListener(view -> onXlsxClicked(view));
		htmlButton.setOnClickListener(view -> onHtmlClicked(view));
		otherButton.setOnClickListener(view -> onOtherClicked(view));

	}

    /**
     * Same toggle as the type buttons: the first tap selects ALL and clears the other flags, and a
     * second tap while ALL is selected stores NULL and unchecks it.
     */
    private void onAllClicked(View view) {
        if (!allChecked) {
            AppPrefs.setFiltrateBy(FiltrateBy.ALL);
            // clearCheck drops whatever the group had checked, so only the tapped button ends up
            // checked.
            radioGroup.clearCheck();
            allButton.setChecked(true);
            listener.onFiltrateChanged(FiltrateBy.ALL);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            
            pdfChecked = false;
            allChecked = true;
            docxChecked = false;
            txtChecked = false;
            pptxChecked = false;
            xlsxChecked = false;
            htmlChecked = false;
            otherChecked = false;

        } else {
            // Tapping the selected button again removes any filter: NULL is stored and reported,
            // then the group is cleared.
            AppPrefs.setFiltrateBy(FiltrateBy.NULL);
            listener.onFiltrateChanged(FiltrateBy.NULL);
            radioGroup.clearCheck();
            allButton.setChecked(false);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            allChecked = false;
        }
    }

	private void onPdfClicked(View view) {
		if (!pdfChecked) {
			AppPrefs.setFiltrateBy(FiltrateBy.PDF);
			radioGroup.clearCheck();
			pdfButton.setChecked(true);
			// The listener is told before the popup closes, with this button already checked.
			listener.onFiltrateChanged(FiltrateBy.PDF);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			pdfChecked = true;
			allChecked = false;
			docxChecked = false;
			txtChecked = false;
			pptxChecked = false;
			xlsxChecked = false;
			htmlChecked = false;
			otherChecked = false;

		} else {
			AppPrefs.setFiltrateBy(FiltrateBy.NULL);
			listener.onFiltrateChanged(FiltrateBy.NULL);
			radioGroup.clearCheck();
			pdfButton.setChecked(false);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			pdfChecked = false;
		}

	}

	private void onDocxClicked(View view) {
		if (!docxChecked) {
			AppPrefs.setFiltrateBy(FiltrateBy.DOCX);
			// Unlike PDF and ALL, this handler calls the listener before the group is cleared and
			// the button checked.
			listener.onFiltrateChanged(FiltrateBy.DOCX);
			radioGroup.clearCheck();
			docxButton.setChecked(true);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			allChecked = false;
			pdfChecked = false;
			// Only this flag is set, so the next tap on DOCX takes the deselect branch.
			docxChecked = true;
			txtChecked = false;
			pptxChecked = false;
			xlsxChecked = false;
			htmlChecked = false;
			otherChecked = false;
		} else {
			AppPrefs.setFiltrateBy(FiltrateBy.NULL);
			listener.onFiltrateChanged(FiltrateBy.NULL);
			radioGroup.clearCheck();
			docxButton.setChecked(false);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			docxChecked = false;
		}

	}

	/**
	 * TXT uses the same toggle, checking txtButton alone and clearing every other flag.
	 */
	private void onTxtClicked(View view) {
		if (!txtChecked) {
			AppPrefs.setFiltrateBy(FiltrateBy.TXT);
			listener.onFiltrateChanged(FiltrateBy.TXT);
			radioGroup.clearCheck();
			txtButton.setChecked(true);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			pdfChecked = false;
			docxChecked = false;
			txtChecked = true;

			allChecked = false;
			pptxChecked = false;
			xlsxChecked = false;
			htmlChecked = false;
			otherChecked = false;
		} else {
			AppPrefs.setFiltrateBy(FiltrateBy.NULL);
			listener.onFiltrateChanged(FiltrateBy.NULL);
			radioGroup.clearCheck();
			txtButton.setChecked(false);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			txtChecked = false;
		}

	}

	/**
	 * Same select-or-clear toggle for PPTX: FiltrateBy.PPTX is stored on the first tap and NULL on
	 * a repeat tap.
	 */
	private void onPptxClicked(View view) {
		if (!pptxChecked) {
			AppPrefs.setFiltrateBy(FiltrateBy.PPTX);
			listener.onFiltrateChanged(FiltrateBy.PPTX);
			radioGroup.clearCheck();
			pptxButton.setChecked(true);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			pdfChecked = false;
			docxChecked = false;
			txtChecked = false;
			pptxChecked = true;
			allChecked = false;
			xlsxChecked = false;
			htmlChecked = false;
			otherChecked = false;
		} else {
			AppPrefs.setFiltrateBy(FiltrateBy.NULL);
			listener.onFiltrateChanged(FiltrateBy.NULL);
			radioGroup.clearCheck();
			pptxButton.setChecked(false);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			pptxChecked = false;
		}

	}

	/**
	 * XLSX follows the same toggle; its flag alone is left true after selection.
	 */
	private void onXlsxClicked(View view) {
		if (!xlsxChecked) {
			AppPrefs.setFiltrateBy(FiltrateBy.XLSX);
			listener.onFiltrateChanged(FiltrateBy.XLSX);
			radioGroup.clearCheck();
			xlsxButton.setChecked(true);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			pdfChecked = false;
			docxChecked = false;
			txtChecked = false;
			pptxChecked = false;
			xlsxChecked = true;
			allChecked = false;
			htmlChecked = false;
			otherChecked = false;
		} else {
			AppPrefs.setFiltrateBy(FiltrateBy.NULL);
			listener.onFiltrateChanged(FiltrateBy.NULL);
			radioGroup.clearCheck();
			xlsxButton.setChecked(false);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			xlsxChecked = false;
		}

	}

	/**
	 * HTML follows the same toggle, so a second tap while it is selected clears the filter to
	 * NULL.
	 */
	private void onHtmlClicked(View view) {
		if (!htmlChecked) {
			AppPrefs.setFiltrateBy(FiltrateBy.HTML);
			listener.onFiltrateChanged(FiltrateBy.HTML);
			radioGroup.clearCheck();
			htmlButton.setChecked(true);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			pdfChecked = false;
			docxChecked = false;
			txtChecked = false;
			allChecked = false;
			pptxChecked = false;
			xlsxChecked = false;
			htmlChecked = true;
			otherChecked = false;
		} else {
			AppPrefs.setFiltrateBy(FiltrateBy.NULL);
			listener.onFiltrateChanged(FiltrateBy.NULL);
			radioGroup.clearCheck();
			htmlButton.setChecked(false);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			htmlChecked = false;
		}

	}

    /**
     * OTHER is toggled like the named types; this popup only stores and reports the value.
     */
    private void onOtherClicked(View view) {
        if (!otherChecked) {
            AppPrefs.setFiltrateBy(FiltrateBy.OTHER);
            listener.onFiltrateChanged(FiltrateBy.OTHER);
            radioGroup.clearCheck();
            otherButton.setChecked(true);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            pdfChecked = false;
            docxChecked = false;
            txtChecked = false;
            pptxChecked = false;
            allChecked = false;
            xlsxChecked = false;
            htmlChecked = false;
            otherChecked = true;

        } else {
            AppPrefs.setFiltrateBy(FiltrateBy.NULL);
            listener.onFiltrateChanged(FiltrateBy.NULL);
            radioGroup.clearCheck();
            otherButton.setChecked(false);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            otherChecked = false;
        }

    }

	/**
	 * Each cast assumes the layout uses a RadioButton for these ids and a RadioGroup for
	 * radio_group.
	 */
	private void findViews(View contentView) {
        allButton = (RadioButton) contentView.findViewById(R.id.filtrate_by_all);
		pdfButton = (RadioButton) contentView.findViewById(R.id.filtrate_by_pdf);
		docxButton = (RadioButton) contentView.findViewById(R.id.filtrate_by_docx);
		txtButton = (RadioButton) contentView.findViewById(R.id.filtrate_by_txt);
		pptxButton = (RadioButton) contentView.findViewById(R.id.filtrate_by_pptx);
		xlsxButton = (RadioButton) contentView.findViewById(R.id.filtrate_by_xlsx);
		htmlButton = (RadioButton) contentView.findViewById(R.id.filtrate_by_html);
        otherButton = (RadioButton) contentView.findViewById(R.id.filtrate_by_other);

		radioGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
	}

	/**
	 * The null check skips showing when no popup exists; xOff and yOff offset the popup from the
	 * gravity position in the anchor's window.
	 */
	public void showAt(View anchor, int gravity, int xOff, int yOff) {
		if (popupWindow != null) {
			popupWindow.showAtLocation(anchor, gravity, xOff, yOff);
		}
	}

	/**
	 * Only the flag of the saved filter is set and the other flags are left as they are; for NULL
	 * every button is unchecked while the flags stay unchanged.
	 */
	public void syncChecked() {
		FiltrateBy filtrateBy = AppPrefs.getFiltrateBy();
        if (filtrateBy == FiltrateBy.ALL) {
            allButton.setChecked(true);
            allChecked = true;
        } else if (filtrateBy == FiltrateBy.PDF) {
			pdfButton.setChecked(true);
			pdfChecked = true;
		} else if (filtrateBy == FiltrateBy.DOCX) {
			docxButton.setChecked(true);
			docxChecked = true;
		} else if (filtrateBy == FiltrateBy.TXT) {
			txtButton.setChecked(true);
			txtChecked = true;
		} else if (filtrateBy == FiltrateBy.PPTX) {
			pptxButton.setChecked(true);
			pptxChecked = true;
		} else if (filtrateBy == FiltrateBy.XLSX) {
			xlsxButton.setChecked(true);
			xlsxChecked = true;
		} else if (filtrateBy == FiltrateBy.HTML) {
			htmlButton.setChecked(true);
			htmlChecked = true;
        } else if (filtrateBy == FiltrateBy.OTHER) {
            otherButton.setChecked(true);
            otherChecked = true;
        } else if (filtrateBy == FiltrateBy.NULL) {
			radioGroup.clearCheck();
			pdfButton.setChecked(false);
			docxButton.setChecked(false);
			txtButton.setChecked(false);
			pptxButton.setChecked(false);
			xlsxButton.setChecked(false);
			htmlButton.setChecked(false);
			otherButton.setChecked(false);
			allButton.setChecked(false);
		}
	}

	/**
	 * Resets every button and flag without writing AppPrefs or calling the listener, so the saved
	 * filter stays as it was.
	 */
	public void clearAll() {
		radioGroup.clearCheck();
		allButton.setChecked(false);
		pdfButton.setChecked(false);
		docxButton.setChecked(false);
		txtButton.setChecked(false);
		pptxButton.setChecked(false);
		xlsxButton.setChecked(false);
		htmlButton.setChecked(false);
		otherButton.setChecked(false);

		pdfChecked = false;
		docxChecked = false;
		txtChecked = false;
		allChecked = false;
		pptxChecked = false;
		xlsxChecked = false;
		htmlChecked = false;
        otherChecked = false;
	}

}
