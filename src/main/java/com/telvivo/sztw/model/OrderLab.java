/*
 * Builds the sample order list for an expandable order view. One shared instance holds the
 * OrderParent list, which addTestData fills from parallel fixed arrays of length seven. Array
 * index i describes parent order i, while an order's children reuse the same arrays from index 0
 * upward. getOrderParents returns null until addTestData has run, and each call to addTestData
 * replaces the list with a new one.
 */
package com.telvivo.sztw.model;

import android.content.Context;

import com.telvivo.sztw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 父节点和子节点的数组从这个类中构建，是一个单例
 */
public class OrderLab
{
    private static final String TAG = "OrderLab";

    /**
     * 订单父节点title上的商品的商号
     */
    private static final String[] TEST_NUMBERS = {"123231231", "3433242432", "65756756756", "123231231",
            "3433242432", "65756756756", "11111111111"};

    /**
     * 是否有子节点
     */
    private static final boolean[] ISHASCHILDREN = {true, false, false, true, true, false, false};

    /**
     * 订单是否失效，false表示订单有效，true，表示订单无效
     */
    private static final boolean[] TEST_ORDER_INVALID = {false, true, true, false, false, true, false};

    /**
     * 订单中的商品个数
     */
    private static final int[] TEST_INTERNAL_MALL_COUNT = {2, 0, 0, 3, 4, 0, 1};

    /**
     * 订单父节点item选中与否
     */
    private static final boolean[] TEST_ORDERCHECKED = {true, false, false, true, true, false, true};

    /**
     * 父节点title上商品的期数
     */
    private static final String[] TEST_PURCHASE_COUNT = {"12", "3", "8", "12", "3", "8", "99"};

    /**
     * 购买商品花费的总钱数
     */
    private static final String[] TEST_TOTAL_MONEY = {"3000", "7800", "4568", "2649", "1279", "565", "66666"};

    /**
     * 父节点图片资源
     */
    private static int[] TEST_MALL_IMAGES = {R.drawable.pic1, R.drawable.pic2, R.drawable.pic1, R.drawable.pic2,
            R.drawable.pic1, R.drawable.pic2, R.drawable.img_good_def};

    /**
     * 父节点和子节点中商品的名字
     */
    private static final String[] TEST_MALL_NAMES = {"是大多数省份", "为瑞风肃纪老师讲课", "认个错腹股沟", "提出合理化",
            "随时随地好", "惹我了萨达撒的", "sampleuser"};

    /**
     * 幸运获得者 ，只出现在父节点的子布局中
     */
    private static final String[] TEST_MALL_GAINERS = {"android", "google", "apple", "google", "android", "apple",
            "su"};

    /**
     * 父节点和子节点中商品的价格
     */
    private static final String[] TEST_MALL_PRICE = {"1000", "2000", "9000", "1000", "2000", "9000", "888888888"};

    /**
     * 父节点和子节点中商品的期数，只不过显示的时候都是在商品名字的前面显示
     */
    private static final String[] TEST_MALL_PURCHASE_COUNT = {"109", "28", "80", "49", "200", "90", "70"};

    /**
     * 父节点和子节点中商品中奖结果公布的时间
     */
    private static final String[] TEST_MALL_REMAIN_PERSON_TIME = {"3423", "5464", "806", "479", "2050", "390", "777777从"};
    
    
    private static OrderLab sOrderLab;

    private Context mAppContet;

    private List<OrderParent> mOrderParents;

    /**
     * Keeps only the application context of the Context passed in, so the shared instance holds no
     * reference to the caller's own context.
     */
    public OrderLab(Context appContext)
    {
        this.mAppContet = appContext.getApplicationContext();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so the
     * context passed on later calls is ignored.
     */
    public static OrderLab getInstance(Context c)
    {
        if (sOrderLab == null)
        {
            sOrderLab = new OrderLab(c);
        }

        return sOrderLab;
    }

    /**
     * Returns the list built by the last addTestData call, or null if addTestData has not run.
     */
    public List<OrderParent> getOrderParents()
    {
        return this.mOrderParents;
    }

    /**
     * 创建测试数据的方法
     */
    public List<OrderParent> addTestData()
    {
        this.mOrderParents = new ArrayList<OrderParent>();
        
        // The bound of 7 matches the length of every parallel array, so adding or removing sample
        // orders means changing every array and this bound together.
        for (int i = 0; i < 7; i++)
        {
            OrderParent orderParent = new OrderParent();
            orderParent.order_invalid = TEST_ORDER_INVALID[i];
            
            // Only orders that are valid and flagged in ISHASCHILDREN get children, which are
            // indexes 0, 3 and 4; order 6 is valid but flagged false, so it gets no child list.
            if (!orderParent.order_invalid && ISHASCHILDREN[i])
            {
                List<OrderChild> orderChildren = new ArrayList<OrderChild>();
                
                // TEST_INTERNAL_MALL_COUNT sets the child count. For example, order 4 gets 4
                // children built from array indexes 0 to 3, the same entries as the first four
                // parents.
                for (int j = 0; j < TEST_INTERNAL_MALL_COUNT[i]; j++)
                {
                    OrderChild orderChild = new OrderChild();
                    orderChild.mall_image = TEST_MALL_IMAGES[j];
                    orderChild.mall_name = TEST_MALL_NAMES[j];
                    orderChild.mall_remain_person_time = TEST_MALL_REMAIN_PERSON_TIME[j];
                    orderChild.mall_price = TEST_MALL_PRICE[j];
                    orderChild.mall_purchase_count = TEST_MALL_PURCHASE_COUNT[j];
                    // Read by j, not i, so the children at j = 1 and j = 2 carry true even inside
                    // a valid parent.
                    orderChild.order_invalid = TEST_ORDER_INVALID[j];

                    orderChildren.add(orderChild);
                }
                
                int count =  orderChildren.size();
                // This needs at least one child, because a count of 0 would call get(-1) and
                // throw. The shown data never pairs a true flag with a count of 0.
                OrderChild endOrderChild = orderChildren.get(count - 1);
                endOrderChild.total_purchase_count = "909090 次";
                endOrderChild.total_money = "808080 元";
                orderParent.setOrderChildren(orderChildren);
            }

            // Parent fields are set whether or not the order got children, and all of them come
            // from index i.
            orderParent.order_number = TEST_NUMBERS[i];
            orderParent.orderChecked = TEST_ORDERCHECKED[i];
            orderParent.mall_image = TEST_MALL_IMAGES[i];
            orderParent.mall_name = TEST_MALL_NAMES[i];
            orderParent.mall_remain_person_time = TEST_MALL_REMAIN_PERSON_TIME[i];
            orderParent.mall_gainer = TEST_MALL_GAINERS[i];
            orderParent.mall_price = TEST_MALL_PRICE[i];
            orderParent.mall_purchase_count = TEST_MALL_PURCHASE_COUNT[i];
            orderParent.total_purchase_count = TEST_PURCHASE_COUNT[i];
            orderParent.total_money = TEST_TOTAL_MONEY[i];

            mOrderParents.add(orderParent);
        }
        
        return mOrderParents;
    }
}
