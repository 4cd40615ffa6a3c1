/*
 * Plain holder for a catalogue section: titles, icon, SQL text and its product list.
 */
package model;

import java.util.List;

public class DataCatalogo {
	
	public String titulo;
	public String tituloFiltro;
	public int icone;
	public String sql;
	public List<DataProduto> lista;
	public boolean isLinha = false;
	
	
}
