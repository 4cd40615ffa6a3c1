/*
 * A product's line name, description, image URL and status; DataProduto.onSave stores the
 * product's own Codigo here and saves the line first.
 */
package model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ProdutoLinha")
public class DataProdutoLinha extends Model {

	@Column(name = "Codigo")
	public String Codigo;
	@Column(name = "DescricaoBR")
	public String DescricaoBR;
	@Column(name = "ImagemUrl")
	public String ImagemUrl;
	@Column(name = "NomeBR")
	public String NomeBR;
	@Column(name = "Status")
	public int Status;
	

}
