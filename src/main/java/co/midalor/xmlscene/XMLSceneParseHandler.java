package co.midalor.xmlscene;

import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns nested elements into a tree of builders. Each element's tag name becomes
 * the view name.
 */
public class XMLSceneParseHandler extends DefaultHandler {
    /**
     * Elements that are still open, innermost on top. The top is the parent of the next element
     * started.
     */
    private Stack<XMLSceneViewBuilder> buildersStack = new Stack<XMLSceneViewBuilder>();
    private IAssetsContext assetsContext;
    private XMLSceneViewBuilder result;

    public XMLSceneParseHandler(IAssetsContext assetsContext) {
        super();
        this.assetsContext = assetsContext;
    }

    /**
     * Fallback used when no element was parsed: a builder for a plain View.
     */
    public static XMLSceneViewBuilder defaultResult() {
        return new XMLSceneViewBuilder().setViewName(View.class.getSimpleName());
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (!buildersStack.isEmpty()) {
            buildersStack.pop();
        }
    }

    public XMLSceneViewBuilder getParseResult() {
        if (result == null) {
            return defaultResult();
        }
        return result;
    }

    /**
     * After this the handler must not parse again, because startElement would hit the null stack.
     */
    public void release() {
        assetsContext = null;
        buildersStack = null;
        result = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // создаем билдер для текущего элемента
        XMLSceneViewBuilder curBuilder = new XMLSceneViewBuilder();
        curBuilder.setViewName(qName);
        curBuilder.setAssetsContext(assetsContext);

        // определяем список атрибутов
        if (attributes != null) {
            XMLSceneAttributeFactory attrFactory = XMLSceneAttributeFactory.getInstance();

            for (int i = 0; i < attributes.getLength(); i++) {
                String attrName = attributes.getQName(i);
                String attrValue = attributes.getValue(i);

                // The factory returns null for unknown names, and that null is passed to
                // addAttribute as it is.
                IXMLSceneAttribute attr = attrFactory.create(attrName, attrValue);
                curBuilder.addAttribute(attr);
            }
        }

        // если это самый первый билдер, то сохраняем его как результат, чтобы
        // опираться в дальнейшем на его параметры, например, точку отсчета для всех View
        if (result == null) {
            result = curBuilder;
        }

        // достаем из стека последний билдер - будем использовать в качестве
        // родительского для текущего
        XMLSceneViewBuilder parentBuilder = null;
        if (!buildersStack.isEmpty()) {
            parentBuilder = buildersStack.peek();
        }

        // добавляем текущий билдер в родительский, а сам добавляем а стек
        if (parentBuilder != null) {
            parentBuilder.addChildViewBuilder(curBuilder);
        }
        // Pushed even without a parent, so every endElement pop matches one push.
        buildersStack.push(curBuilder);
    }
}
