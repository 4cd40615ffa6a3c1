/*
 * Stores products from a JSON array in the "Produto" table together with their line, first
 * information entry and category rows. onPopule runs onSave for each element on a fresh instance
 * inside one transaction. onSave replaces any existing product with the same Codigo, carries its
 * Favorito over, and saves the child rows before the product itself. Failures are reported through
 * the CALL callback, and onComplete fires once at the end whatever happened.
 */
package model;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "Produto")
public class DataProduto extends Data {

	
	private static final long serialVersionUID = -6701521154852999280L;
	public static String TAG = "DataProduto.JAVA";
	/**
	 * Receives erro() when onSave fails; onPopule sets it on each instance before calling onSave.
	 */
	CALL CALL;

	@Column(name = "Altura")
	public int Altura;
	@Column(name = "Largura")
	public int Largura;
	@Column(name = "Profundidade")
	public int Profundidade;
	@Column(name = "Codigo")
	public String Codigo;
	@Column(name = "DescricaoBR")
	public String DescricaoBR;
	@Column(name = "DescricaoTecnicaBR")
	public String DescricaoTecnicaBR;
	@Column(name = "Desconto")
	public int Desconto;
	@Column(name = "Destaque")
	public Boolean Destaque;
	@Column(name = "Lancamento")
	public Boolean Lancamento;
	@Column(name = "Disponivel")
	public Boolean Disponivel;
	@Column(name = "Favorito")
	public Boolean Favorito;
	@Column(name = "ImagemUrlPrincipal")
	public String ImagemUrlPrincipal;
	@Column(name = "Imagens")
	public String Imagens;
	@Column(name = "Informacoes")
	public DataProdutoInformacao Informacoes;
	@Column(name = "Linha")
	public DataProdutoLinha Linha;
	@Column(name = "NomeBR")
	public String NomeBR;
	@Column(name = "PesoBR")
	public int PesoBR;
	@Column(name = "Popularidade")
	public String Popularidade;
	@Column(name = "RequestDate")
	public String RequestDate;
	@Column(name = "MaisVendido")
	public Boolean MaisVendido;
	@Column(name = "Promocao")
	public Boolean Promocao;
	
	@Column(name = "Status")
	public int Status;
	@Column(name = "Tags")
	public String Tags;
	@Column(name = "Timezone")
	public String Timezone;
	@Column(name = "UnidadeBR")
	public String UnidadeBR;
	@Column(name = "Valor")
	public Double Valor;
	
	@Column(name = "NomeBRLinha")
	public String NomeBRLinha;

	@Column(name = "TimezoneT")
	public Date TimezoneT;

	/**
	 * Parses "yyyy-MM-dd HH:mm" leniently into TimezoneT, so out-of-range parts roll over (month
	 * 13 moves into the next year); text that does not parse leaves TimezoneT unchanged.
	 */
	public void setDateFromString(String date){
		
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			sf.setLenient(true);
			TimezoneT = sf.parse(date);
			
		} catch (Exception e) {
			
		}
		
	}
	
	
	/**
	 * Replaces any stored product with this Codigo: the old row and all category rows with that
	 * Codigo are deleted, the old Favorito is kept, and the rest is rebuilt from the JSON.
	 */
	public void onSave(JSONObject json) {
		
		
		try {
			
			boolean favorito = false;
			
			Codigo = Data.isNullString(json, "Codigo");
			
			DataProduto delete = new Select().from(DataProduto.class).where("Codigo = ?", Codigo).executeSingle();
			
			if(delete != null){
				// Favorito is not read from the JSON, so it is carried over from the row being
				// replaced; a new product starts as false.
				favorito = delete.Favorito;
				delete.delete();
				new Delete().from(DataProdutoCategoria.class).where("Codigo = ?", Codigo).execute();
			}
			
			Favorito = favorito;
			
			RequestDate = Data.isNullString(json, "RequestDate");
			Timezone = Data.isNullString(json, "Timezone");
			NomeBR = Data.isNullString(json, "NomeBR");
			DescricaoBR = Data.isNullString(json, "DescricaoBR");
			DescricaoTecnicaBR = Data.isNullString(json, "DescricaoTecnicaBR");
			Popularidade = Data.isNullString(json, "Popularidade");
			UnidadeBR = Data.isNullString(json, "UnidadeBR");
			Tags = Data.isNullString(json, "Tags");
			ImagemUrlPrincipal = Data.isNullString(json, "ImagemUrlPrincipal");
			Imagens = Data.isNullString(json, "Imagens");
			PesoBR = Data.isNullInt(json, "PesoBR");
			Largura = Data.isNullInt(json, "Largura");
			Altura = Data.isNullInt(json, "Altura");
			Desconto = Data.isNullInt(json, "Desconto");
			Status = Data.isNullInt(json, "Status");
			Destaque = Data.isNullBool(json, "Destaque");
			Lancamento = Data.isNullBool(json, "Lancamento");
			Disponivel = Data.isNullBool(json, "Disponivel");
			MaisVendido = Data.isNullBool(json, "MaisVendido");
			Promocao = Data.isNullBool(json, "Promocao");
			Valor = Data.isNullDouble(json, "Valor");
			
			
			Linha = new DataProdutoLinha();
			// Linha must be present: getJSONObject throws if it is missing, which sends the whole
			// product to the outer catch unsaved.
			Linha.DescricaoBR = Data.isNullString(json.getJSONObject("Linha"), "DescricaoBR");
			Linha.NomeBR = Data.isNullString(json.getJSONObject("Linha"), "NomeBR");
			Linha.ImagemUrl= Data.isNullString(json.getJSONObject("Linha"), "ImagemUrl");
			Linha.Status = Data.isNullInt(json.getJSONObject("Linha"), "Status");
			
			
			
			// The line row takes the product's Codigo rather than a code of its own from the JSON.
			Linha.Codigo = Data.isNullString(json, "Codigo");
			
			
			NomeBRLinha = Data.isNullString(json.getJSONObject("Linha"), "NomeBR");
			
			
			Linha.save();
			
			try {
				Informacoes = new DataProdutoInformacao();
				// Only the first element of Informacoes is read; a missing or empty array is
				// logged and the product is still saved.
				Informacoes.DescricaoBR = Data.isNullString(json.getJSONArray("Informacoes").getJSONObject(0), "DescricaoBR");
				Informacoes.NomeBR = Data.isNullString(json.getJSONArray("Informacoes").getJSONObject(0), "NomeBR");
				Informacoes.Ordem = Data.isNullInt(json.getJSONArray("Informacoes").getJSONObject(0), "Ordem");
				Informacoes.Status = Data.isNullInt(json.getJSONArray("Informacoes").getJSONObject(0), "Status");
		
				Informacoes.save();
				
				
			} catch (Exception e) {
				Log.e(TAG + " Exception", e.getMessage());
			}
			
			
			
			
			
				try {
					
					// Categorias is an array of arrays; each inner array is a chain of names whose
					// last element ends up marked IsPai.
					JSONArray catG = json.getJSONArray("Categorias");
					
					for(int kk=0;kk<catG.length();kk++){
						JSONArray cat = catG.getJSONArray(kk);
						
						for (int i = 0; i < cat.length(); i++) {
							
							DataProdutoCategoria categoria = new DataProdutoCategoria();
							categoria.NomeBR = Data.isNullString(cat.getJSONObject(i), "NomeBR");
							categoria.Ordem = Data.isNullInt(cat.getJSONObject(i), "Ordem");;
							categoria.Status = Data.isNullInt(cat.getJSONObject(i), "Status");
							categoria.Codigo = Codigo;
							
							// The product's flags are copied onto every category row.
							categoria.Destaque = Data.isNullBool(json, "Destaque");
							categoria.Lancamento = Data.isNullBool(json, "Lancamento");
							categoria.Disponivel = Data.isNullBool(json, "Disponivel");
							categoria.MaisVendido = Data.isNullBool(json, "MaisVendido");
							categoria.Promocao = Data.isNullBool(json, "Promocao");
							
							
							//----------------------------------SUB CATEGORIAS
							try {
								// For ["A","B","C"]: A gets Sub B and Pai C, B gets Sub C and Pai
								// C, and C, having no next element, throws here and gets Pai
								// "Unique", no Sub and IsPai true.
								categoria.NomeBRSub = Data.isNullString(cat.getJSONObject(i+1), "NomeBR");
								categoria.NomeBRPai = Data.isNullString(cat.getJSONObject(cat.length()-1), "NomeBR");
								
							} catch (Exception e) {
								///IS PAI
								categoria.NomeBRPai = "Unique";
							}


							// The last element of each chain is flagged as parent; the others
							// repeat the Sub/Pai assignment done above.
							if(i == cat.length()-1){
								categoria.IsPai = true;
							}else{
								try {
									categoria.IsPai = false;
									categoria.NomeBRSub = Data.isNullString(cat.getJSONObject(i+1), "NomeBR");
									categoria.NomeBRPai = Data.isNullString(cat.getJSONObject(cat.length()-1), "NomeBR");
								} catch (Exception e) {
									///IS PAI
									categoria.NomeBRPai = "Unique";
								}
							}
							
							categoria.save();
						}
						
						
						
						
					}
					
					
				} catch (Exception e) {
					// A missing or malformed Categorias is only logged; category rows saved before
					// the failure remain.
					Log.e(TAG + " Exception", e.getMessage());
				}
			
			

			
			// Saved last, after Linha and Informacoes have rows of their own for the product to
			// reference.
			save();
			
			
		} catch (Exception e) {
			Log.e(TAG + " Exception", e.getMessage());
			CALL.erro();
		}

		
	}

	

	

	/**
	 * All saves share one transaction: a JSON error in the loop skips setTransactionSuccessful, so
	 * endTransaction discards every product saved in this call. Failures inside onSave only report
	 * erro, and the loop goes on.
	 */
	public void onPopule(JSONArray array, CALL call) {

		CALL = call;
		
		ActiveAndroid.beginTransaction();

		try {

			Log.e("onPopule",  array.toString());
			
			for (int i = 0; i < array.length(); i++) {

				JSONObject json = array.getJSONObject(i);
				DataProduto dataProduto = new DataProduto();
				dataProduto.CALL = call;
				dataProduto.onSave(json);
			}

			ActiveAndroid.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e(TAG + " Exception", e.getMessage());
			call.erro();
		} finally {
			ActiveAndroid.endTransaction();
			Log.e("TOTAL PRODUTOS", String.valueOf(new Select().from(DataProduto.class).count()));
			Log.e("TOTAL CATEGORIAS", String.valueOf(new Select().from(DataProdutoCategoria.class).count()));
			// Called from finally, so it fires after success and after erro() alike.
			call.onComplete();
		}

	}

	/**
	 * True when the Produto table has at least one row.
	 */
	public static boolean isSize(){
		if(new Select().from(DataProduto.class).count() > 0){
			return true;
		}else{
			return false;
		}
	}

	
	
	
	
	
	
	
	public interface CALL {
		public void onComplete();
		public void erro();
	}

	
	
	
	
	
	
}
