/*
 * 应用后端替身（stand-in for the app's backend）的 wallet/ 接口：余额、明细、充值订单（1 元 = 10 金币，
 * 付款确认后入账，见 Backend.payOrder）、提现。
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;

class WalletApi {
	static void register(Backend b) {
		b.on("wallet/goldbalance", true, r -> r.user().gold);
		b.on("wallet/goldlist", true, r -> {
			JSONArray out = new JSONArray();
			for (int i = b.ledger.size() - 1; i >= 0; i--) {
				Backend.Ledger l = b.ledger.get(i);
				if (l.userId.equals(r.user().id))
					out.add(SysApi.obj("consType", l.consType, "amount", l.amount, "createTime", l.createTime));
			}
			return out;
		});
		b.on("wallet/create_order", true, r -> {
			double amount = r.dbl("amount", 0);
			if (amount <= 0)
				throw Backend.err("E0000", "金额不正确");
			String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++b.serial % 10000);
			b.orders.add(new Backend.Order(id, r.user().id, amount, (int) Math.round(amount * 10)));
			return id;
		});
		b.on("wallet/withdrawals", true, r -> {
			int gold = r.num("gold");
			if (gold <= 0 || r.str("payaccount").isEmpty())
				throw Backend.err("E0000", "提现金额或账号不正确");
			b.charge(r.user(), gold, "提现");
			b.withdrawals.add(new Backend.Withdrawal(r.user().id, gold, r.str("payaccount")));
			return r.user().gold;
		});
	}
}
