/*
 * Callable holding a NumberFiltratorService that turns a list of QueryNumber entries into
 * NumberInput objects and hands them to NumberInfoManager.queryList with the service's context,
 * returning that result.
 */
package alnezo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class ItemConvertTask implements Callable {

      final NumberFiltratorService holder;
      final List<QueryNumber> numberList;

      ItemConvertTask(NumberFiltratorService numberFiltratorService, List<QueryNumber> list) {
          this.holder = numberFiltratorService;
          this.numberList = list;
      }

      @Override
      public Object call() throws Exception {
          try {
              // A null or empty list yields null without querying.
              if (this.numberList == null || this.numberList.size() <= 0) {
                  return null;
              }
              List<NumberInput> numberInfoList = new ArrayList<NumberInput>();
              for (QueryNumber number : this.numberList) {
                  NumberInput  input2 = new NumberInput ();
                  input2.number = number.number;
                  input2.name = number.contactName;
                  // Marked only when ConfigManager2 reports flag 1 for the number; any other value
                  // leaves it unmarked.
                  input2.marked = ConfigManager2.getInstance().getFlag(number.number)==1?true:false;
                  input2.type = number.callType;
                  long lon = number.date;
                  input2.time = lon;
                  input2.tag = number.contactNameMd5;
                  input2.duration = number.duration;
                  input2.simId = number.simId;
                  input2.extras = number.ext;
                  numberInfoList.add(input2);
              }
              return NumberInfoManager.queryList(this.holder.context,numberInfoList,-1,false);

          } catch (Exception e) {
              throw e;
          }
      }
}
