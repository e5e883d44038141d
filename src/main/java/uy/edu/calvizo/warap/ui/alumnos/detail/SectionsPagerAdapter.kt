package uy.edu.calvizo.warap.ui.alumnos.detail

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

    /**
     * The two lists stay parallel only through addFragment: title i belongs to fragment i.
     */
    var fragmentList: ArrayList<Fragment>? = ArrayList<Fragment>()
    var fragmentTitleList: ArrayList<String>? = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        return fragmentList?.get(position)!!
    }

    override fun getPageTitle(position: Int): CharSequence {
        return fragmentTitleList?.get(position)!!
    }

    override fun getCount(): Int {
        return fragmentList?.size!!
    }

    fun addFragment(fragment: Fragment, title: String){
        fragmentList?.add(fragment)
        fragmentTitleList?.add(title)
    }
}
