/*
 * Name, description, order and status taken from the first element of a product's Informacoes
 * array and referenced by DataProduto.
 */
package model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ProdutoInformacao")
public class DataProdutoInformacao extends Model {

	@Column(name = "DescricaoBR")
	public String DescricaoBR;
	@Column(name = "NomeBR")
	public String NomeBR;
	@Column(name = "Ordem")
	public int Ordem;
	@Column(name = "Status")
	public int Status;
	
}
