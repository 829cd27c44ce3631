package co.midalor.xmlscene;

import android.content.Context;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Turns XML scene descriptions into view builders and views.
 */
public class LayoutFactory {

    private static final String TAG = "LayoutFactory";

    /**
     * Parse errors are only logged. The handler still returns what it built before the error, or a
     * plain View builder if no element was read.
     */
    public XMLSceneViewBuilder createViewBuilder(InputStream inputStream, IAssetsContext assetsContext) {
        XMLSceneViewBuilder result = null;

        // чтение данных из xml-файла производим с помощью SAX парсера
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // создаем экземпляр собственного парсера с необходимым функционалом
        XMLSceneParseHandler xmlHandler = new XMLSceneParseHandler(assetsContext);
        try {
            // создание парсера
            SAXParser parser = factory.newSAXParser();
            // разбор xml-документа
            parser.parse(inputStream, xmlHandler);
        } catch (Exception e) {
            XMLSceneLog.e(TAG, e.getMessage(), e);
        }

        // в результате разбора получаем подготовленный билдер, по которому уже можно получить View
        result = xmlHandler.getParseResult();
        // Release happens after the result is taken, so clearing the handler's fields does not
        // affect the returned builder.
        xmlHandler.release();

        return result;
    }

    public BuildingResult createLayout(Context context, String viewName, IAssetsContext assetsContext) {
        BuildingResult result = null;

        // Returns null if any argument is null.
        if (context != null && viewName != null && assetsContext != null) {
            XMLSceneViewBuilder viewBuilder = createViewBuilder(context, viewName, assetsContext);

            // создаем View в соответствии с билдером
            result = viewBuilder.build(context, null, null);
        }

        return result;
    }

    public XMLSceneViewBuilder createViewBuilder(Context context, String name, IAssetsContext assetsContext) {
        XMLSceneViewBuilder result = null;

        // The assets context is asked for a parsed scene first; if it has none, the scene file is
        // read through it and parsed here.
        result = assetsContext.getXmlScene(context, name);
        if (result == null) {
            result = createViewBuilder(assetsContext.getFile(context, name), assetsContext);
        }

        return result;
    }
}
