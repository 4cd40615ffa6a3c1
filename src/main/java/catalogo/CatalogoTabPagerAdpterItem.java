/*
 * Pager adapter that splits a section's product list into pages of four. setDados computes the
 * page count by rounding up and creates one CatalogoPagerItem per page in advance. instantiateItem
 * takes that page, fills it, and adds it to the container. setDados must run before the pager asks
 * for its count or its items.
 */
package catalogo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import model.DataCatalogo;
import model.DataProduto;

public class CatalogoTabPagerAdpterItem extends PagerAdapter {
    private List<CatalogoPagerItem> fragments;
    private SparseArray<Object> activeViews;
    private CatalogoPagerItem currentPage;
    private int total = 0;
    protected Context mContext;
    List<DataProduto> dados;
    DataCatalogo dataC;

    public CatalogoTabPagerAdpterItem( Context context) {
		fragments = new ArrayList<CatalogoPagerItem>();
		activeViews = new SparseArray<Object>();
		mContext = context;
    }

	public int getCount() {
		return total;
	}

	public void setDados(DataCatalogo data ) {
		this.dataC = data;
		// Rounds up: 10 products give 10/4 = 2 with a remainder of 2, so 3 pages; 16 products give
		// 4 pages; an empty list gives 0.
		this.total = data.lista.size() / 4;
		int resto = data.lista.size() % 4;
		if (resto > 0) {
			total ++;
		}
		
		// Pages live for the adapter's lifetime. destroyItem only detaches a page's view, so a
		// later instantiateItem returns the same already-filled page.
		for (int i = 0; i < total; i++) {
			fragments.add( new CatalogoPagerItem(mContext) );
		}
		this.dados = data.lista;
	}
    
    public boolean isViewFromObject( View view, Object object )
    {
        return view == object;
    }
 
    public void destroyItem( ViewGroup container, int position, Object object )
    {
        activeViews.remove( position );
        container.removeView( (View)object );
    }
 
    public Object instantiateItem( ViewGroup container, int position )
    {
    	final CatalogoPagerItem v = fragments.get(position);
    	// The position is passed as the page index, which picks the products from position*4
    	// onward.
    	v.INICIALIZE(position, "", dados, dataC);
        container.addView( v );
        activeViews.put( position, v );
        return v;
    }
 
    public CharSequence getPageTitle( int position )
    {
        return "";
    }


}
