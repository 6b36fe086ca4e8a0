/*
 * Static lookups for employees and departments; only is_sipID_exist computes a result, while the
 * other methods leave the given lists unchanged and return null, an empty string or true.
 */
package dalrevo.tools;

import com.dalritra.android.me.app.Searchable;
import com.dalritra.android.me.im.Department;
import com.dalritra.android.me.im.Employee;
import com.dalritra.android.util.PageModel;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseAddrBookUtil {
	public static void loadEmpBySearch(List<Employee> members, String whereCondition){
	}
	public static void loadEmpBySearch2(List<Searchable> listEmployees,String otherCond){
	}
	public static Department getDepartmentByHandle( long handle){
		return null;
	}
	public static void loadEmpBySearch2WithLimit(List<Searchable> listEmployees,String otherCond,
			ArrayList<String> canVisibleDepartList){
	}

	public static void loadEmpBySearchWithLimit(List<Employee> members,String whereCondition,
			ArrayList<String> canVisibleDepartList){
		
	}
	
	/**
	 * Linear, case-sensitive search: for ["a","b"] and "b" it returns true at the second entry; a
	 * null sipid returns false without reading the list.
	 */
	public static boolean is_sipID_exist( List<String> sipids, String sipid ){

		if( sipid != null ) {
			int len = sipids.size();
			for(int i=0;i<len;i++){
				String nn = sipids.get(i);
				if(nn.equals(sipid)){
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getDepId( long handle){
		return "";
	}
	
	public static Employee getEmpBySipId(String sIpId){
		return null;
	}
	public static Department getRootDeppt() {
		return null;
	}
	public static boolean is_enterprise_data_filled(){
		return true;
	}
	public static void getEmployeeByDept(Department d,List<Employee> users){		
	}
	public static void getEmployeeByDept(Department d,List<Employee> users,PageModel pmModel,ArrayList<String> canVisibleDepartList){		
	}
}
