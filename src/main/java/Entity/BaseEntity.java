package Entity;

/**
 * 服务器 JSON 应答的外壳（Gson 解析），如 {"data":"..."}；其余键不读
 */
public class BaseEntity<T>
{
    private T data;

    public T getData()
    {
        return data;
    }
}
