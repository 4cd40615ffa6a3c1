/*
 * Small wrappers that build an AlertDialog and show it at once, passing the user's choice back
 * through CALL as a string value and an option index.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialogs {

	public static void addYes(Context context, String mensagem) {
		// With a null listener the button only dismisses the dialog, and nothing is called back.
		new AlertDialog.Builder(context).setMessage(mensagem).setPositiveButton("OK", null).show();
	}

	/**
	 * Yes answers "1" (option 0), no answers "0" (option 1).
	 */
	public static void addYesNo(Context context, String mensagem, final CALL call, String sim, String nao) {
		// Closing the dialog without either button, such as with back, calls nothing.
		new AlertDialog.Builder(context).setMessage(mensagem)
				.setPositiveButton(sim, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						call.call("1", 0);
					}
				})
				.setNegativeButton(nao, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						call.call("0", 1);
					}
				}).show();
	}

	/**
	 * Answers the chosen item and its index.
	 */
	public static void addList(String titulo, Context context, final String[] itens, final CALL call) {
		new AlertDialog.Builder(context).setTitle(titulo)
				.setItems(itens, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row, so itens[which] is its label; with {"A","B"}, a
						// tap on B answers ("B", 1).
						call.call(itens[which], which);
					}
				}).show();
	}

	public interface CALL {
		public void call(String value, int option);
	}
}
