/*
 * Keeps a price range for a product filter, read from two currency-formatted text fields, and
 * turns it into an SQL condition. Each field has a watcher that strips non-digits and reads the
 * digits as cents. It then rewrites the field in the default locale's currency format and stores
 * the amount in de or ate. isValor checks the range, and getSql clamps it and builds the
 * Produto.Valor clause. limpar empties both fields and zeroes both bounds.
 */
package filtro;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.androidquery.AQuery;
import com.racco.catalogo.R;

import utils.Fonts;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import main.Main;

public class FiltroValor {
	AQuery aq;
	/**
	 * ate starts at 9555, which isValor reads as an upper bound that was never typed; limpar sets
	 * it to 0 rather than back to 9555.
	 */
	double de = 0, ate = 9555;

	public FiltroValor(final AQuery aq, final Filtro filtro) {
		this.aq = aq;
		Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.filtro_de)
				.getEditText(), Typeface.NORMAL);
		Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.filtro_ate)
				.getEditText(), Typeface.NORMAL);
		Fonts.addFont(Main.INSTANCE, "book.ttf",
				aq.id(R.id.filtro_1_valor).getTextView(), Typeface.NORMAL);
		Fonts.addFont(Main.INSTANCE, "book.ttf",
				aq.id(R.id.filtro_2_valor).getTextView(), Typeface.NORMAL);
		Fonts.addFont(Main.INSTANCE, "book.ttf",
				aq.id(R.id.filtro_3_valor).getTextView(), Typeface.NORMAL);
		aq.id(R.id.filtro_de).getEditText().setRawInputType(Configuration.KEYBOARD_12KEY);
		aq.id(R.id.filtro_ate).getEditText().setRawInputType(Configuration.KEYBOARD_12KEY);

		// Focusing either price field calls onClose on the filter's categoria.
		aq.id(R.id.filtro_de).getEditText()
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							filtro.categoria.onClose();
						}
					}
				});

		aq.id(R.id.filtro_ate).getEditText()
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							filtro.categoria.onClose();
						}
					}
				});
		
		
		
		// Reformats the typed digits as currency, the last two digits being the cents
		aq.id(R.id.filtro_de).getEditText()
		.addTextChangedListener(new TextWatcher() {
			
			DecimalFormat dec = new DecimalFormat("0.00");
			private String current = "";

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// current is never reassigned, so this passes for any non-empty text; an empty
				// field, as set by limpar, is left unformatted and de keeps its value.
				if (!s.toString().equals(current)) {
					// Detached while rewriting so the setText below does not re-enter this method;
					// it is reattached at the end.
					aq.id(R.id.filtro_de).getEditText()
							.removeTextChangedListener(this);

					// Keeps only the typed digits (drops the symbol, separators and pt_BR's space).
					String cleanString = s.toString().replaceAll(
							"[^0-9]", "");

					// Digits are read as cents: "1234" becomes 1234.00, and dividing by 100 at
					// scale 2 with floor rounding gives 12.34.
					BigDecimal parsed = new BigDecimal(cleanString)
							.setScale(2, BigDecimal.ROUND_FLOOR)
							.divide(new BigDecimal(100),
									BigDecimal.ROUND_FLOOR);

					String formatted = NumberFormat.getCurrencyInstance()
							.format(parsed);

					aq.id(R.id.filtro_de).getEditText().setText(formatted);
					// The cursor goes to the end so further digits extend the cents.
					aq.id(R.id.filtro_de).getEditText()
							.setSelection(formatted.length());
					de = parsed
							.doubleValue();
					aq.id(R.id.filtro_de).getEditText()
							.addTextChangedListener(this);
				}
			}
		});
		
		
		aq.id(R.id.filtro_ate).getEditText()
		.addTextChangedListener(new TextWatcher() {
			
			DecimalFormat dec = new DecimalFormat("0.00");
			private String current = "";

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same cents-based reformatting as the lower field, storing the result in ate.
				if (!s.toString().equals(current)) {
					aq.id(R.id.filtro_ate).getEditText()
							.removeTextChangedListener(this);

					String cleanString = s.toString().replaceAll(
							"[^0-9]", "");

					BigDecimal parsed = new BigDecimal(cleanString)
							.setScale(2, BigDecimal.ROUND_FLOOR)
							.divide(new BigDecimal(100),
									BigDecimal.ROUND_FLOOR);

					String formatted = NumberFormat.getCurrencyInstance()
							.format(parsed);

					aq.id(R.id.filtro_ate).getEditText().setText(formatted);
					aq.id(R.id.filtro_ate).getEditText()
							.setSelection(formatted.length());
					ate = parsed
							.doubleValue();
					aq.id(R.id.filtro_ate).getEditText()
							.addTextChangedListener(this);
				}
			}
		});
		

	}

	public void limpar() {
		aq.id(R.id.filtro_ate).getEditText().setText("");
		aq.id(R.id.filtro_de).getEditText().setText("");
		de = 0;
		ate = 0;
	}

	public boolean isValor() {
		// False when a lower bound was typed but ate still holds 9555, or when de exceeds ate;
		// e.g. de 50 with ate 9555 gives false, de 0 with ate 9555 gives true.
		return (ate == 9555 && de != 0) || (de > ate) ? false : true;
	}

	public String getSql() {
		// Clamping writes back into the fields: a non-positive ate, such as the 0 left by limpar,
		// becomes 1000.
		if (de <= 0) {
			de = 0;
		}
		if (ate <= 0) {
			ate = 1000;
		}
		
		// The doubles are concatenated through their decimal string form, e.g. 12.34 and 1000.0,
		// and the clause ends with a space.
		String sql = "Produto.Valor >= " + de + " AND Produto.valor <= " + ate
				+ " ";

		return sql;

	}
}
