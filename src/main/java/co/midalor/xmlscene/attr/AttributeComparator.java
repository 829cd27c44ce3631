/*
 * Orders scene attributes by AttributePriority in the enum's declaration order; an attribute with
 * no priority or a null one counts as Medium, so two such attributes compare equal.
 */
package co.midalor.xmlscene.attr;

import java.util.Comparator;

public class AttributeComparator implements Comparator<IXMLSceneAttribute> {
    private AttributePriority getPriority(IXMLSceneAttribute attr) {
        AttributePriority result = AttributePriority.Medium;

        if (attr instanceof IXMLScenePrioritizedAttribute) {
            result = ((IXMLScenePrioritizedAttribute) attr).getPriority();
            if (result == null) {
                result = AttributePriority.Medium;
            }
        }

        return result;
    }
    
    @Override
    public int compare(IXMLSceneAttribute lhs, IXMLSceneAttribute rhs) {
        
        AttributePriority lhsP = getPriority(lhs);
        AttributePriority rhsP = getPriority(rhs);
        
        return lhsP.compareTo(rhsP);
    }
    
}
