/*
 * One row per entry in a product's category chains, tied to the product only by its Codigo, which
 * DataProduto.onSave uses to delete them when the product is replaced.
 */
package model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ProdutoCategoria")
public class DataProdutoCategoria extends Model {

	@Column(name = "NomeBR")
	public String NomeBR;
	@Column(name = "Ordem")
	public int Ordem;
	@Column(name = "Status")
	public int Status;
	@Column(name = "NomeBRSub")
	public String NomeBRSub;
	@Column(name = "NomeBRPai")
	public String NomeBRPai;
	/**
	 * True for the last entry of a chain; NomeBRSub and NomeBRPai name the next and last entries.
	 */
	@Column(name = "IsPai")
	public boolean IsPai;
	@Column(name = "Codigo")
	public String Codigo;

	
	
	@Column(name = "DestaqueCAT")
	public Boolean Destaque;
	@Column(name = "LancamentoCAT")
	public Boolean Lancamento;
	@Column(name = "DisponivelCAT")
	public Boolean Disponivel;
	@Column(name = "MaisVendidoCAT")
	public Boolean MaisVendido;
	@Column(name = "PromocaoCAT")
	public Boolean Promocao;
	
	
	
}
